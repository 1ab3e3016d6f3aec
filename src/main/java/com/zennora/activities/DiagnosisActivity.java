/*
 * Collects a provider's diagnosis for a finished call and submits it to the backend. The static
 * start method packs call details from an IncomingCall into intent extras, and onCreate reads them
 * back. onCreate also fills a code autocomplete from a bundled CSV asset and builds a
 * single-choice dialog whose pick sets the outcome flags. Pressing continue requires a code picked
 * from the suggestions, then builds a Diagnosis from the flags, the comment and the two checkboxes
 * and posts it through DiagnosisService. On success it opens RateCallActivity with the stored call
 * details and closes; on failure it shows an error or a connection dialog.
 */
package com.zennora.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennora.adapters.CIE10Adapter;
import com.zennora.dataControllers.ReceiveCallController;
import com.zennora.dev.R;
import com.zennora.endpoints.DiagnosisService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.CIE10Code;
import com.zennora.models.Diagnosis;
import com.zennora.models.IncomingCall;
import com.zennora.session.SessionHelper;
import com.zennora.util.ErrorsHelper;
import com.zennora.util.analytics.EventLogger;
import com.zennora.views.DelayedAutoCompleteTextView;
import com.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Diagnosis screen that the provider uses to offer it's diagnosis.
 */
public class DiagnosisActivity extends LADToolbarActivity {

    //Fields from activity bundle
    private String callId;
    /**
     * These are kept as fields because the submit callback forwards them to RateCallActivity after
     * the request succeeds; supportsPrescription also drives a visibility toggle.
     */
    private Boolean supportsPrescription;
    private Boolean supportsMedicalOrder;
    private String providerId;
    private String patientName;

    /**
     * Codes parsed from the CSV asset; the autocomplete item listener indexes into this list by
     * the clicked position.
     */
    private List<CIE10Code> cie10List;
    private CIE10Code selectedCIE10;
    /**
     * Index of the outcome chosen in the result dialog; it starts at 0, matching the dialog's
     * preselected item and the initial result text.
     */
    private int selectedOption = 0;
    private MaterialDialog resultDialog;
    /**
     * Each dialog pick sets solved, referred, urgent and connectionError together from whether the
     * index is 0, 1, 2 or 3. solved starts true to match the default first option, while the other
     * three stay null until the dialog reports a selection.
     */
    private Boolean solved = true;
    private Boolean referred;
    private Boolean urgent;
    private Boolean connectionError;

    /**
     * Copies the call's id, capability flags, patient name and motive into extras under the keys
     * onCreate reads; the provider id goes under "providerIdKey", not under its field name.
     */
    public static void start(Context context, IncomingCall incomingCall) {
        Intent intent = new Intent(context, DiagnosisActivity.class);
        intent.putExtra("callId", incomingCall.getCallId());
        intent.putExtra("supportsPrescription", incomingCall.supportsPrescription());
        intent.putExtra("supportsMedicalOrder", incomingCall.supportsMedicalOrder());
        intent.putExtra("patientName", incomingCall.getPatientName());
        intent.putExtra("supportsMedicalCareRecord", incomingCall.supportsMedicalCareRecord());
        intent.putExtra("providerIdKey", incomingCall.getProviderId());
        intent.putExtra("patientMotive", incomingCall.getMotive());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnosis_screen);

        callId = getIntent().getStringExtra("callId");
        // Missing boolean extras fall back to false, which hides the matching optional sections
        // below.
        supportsPrescription = getIntent().getBooleanExtra("supportsPrescription", false);
        supportsMedicalOrder = getIntent().getBooleanExtra("supportsMedicalOrder", false);

        final Button continueButton = findViewById(R.id.button_continue);
        final TextView resultText = findViewById(R.id.result);
        final CheckBox sendMedicalCareRecordCheckbox = findViewById(R.id.diagnosis_screen_send_medical_care_record);
        final CheckBox isPrescriptionCheckbox = findViewById(R.id.diagnosis_screen_is_prescription_checkbox);

        providerId = getIntent().getStringExtra("providerIdKey");
        patientName = getIntent().getStringExtra("patientName");

        ((TextView) findViewById(R.id.diagnosis_screen_patient_name)).setText(patientName);
        ((TextView) findViewById(R.id.diagnosis_screen_patient_motive)).setText(getIntent().getStringExtra("patientMotive"));

        // The medical care record row is shown only when the call supports it; that flag is read
        // straight from the intent and is not stored.
        findGenericViewById(R.id.diagnosis_screen_medical_care_record_layout).setVisibility(getIntent().getBooleanExtra("supportsMedicalCareRecord", false) ? View.VISIBLE : View.GONE);
        findGenericViewById(R.id.diagnosis_screen_is_prescription_layout).setVisibility(supportsPrescription ? View.VISIBLE : View.GONE);

        // The order of these labels matters, because the dialog callback maps indices 0 to 3 onto
        // solved, referred, urgent and connection error.
        final String[] results = getResources().getStringArray(R.array.diagnosis_results);

        DelayedAutoCompleteTextView diagnosisAutoCompleteText = findViewById(R.id.text_diagnosis);
        // The CSV is parsed on the main thread during creation; an empty list leaves the
        // autocomplete with no suggestions.
        cie10List = readCSV();
        CIE10Adapter cie10Adapter = new CIE10Adapter(this, android.R.layout.simple_list_item_1, cie10List);
        diagnosisAutoCompleteText.setAdapter(cie10Adapter);
        // Suggestions start after three typed characters; the same 3 is formatted into the hint,
        // so changing one means changing both.
        diagnosisAutoCompleteText.setHint(getString(R.string.diagnosis_diagnosis_hint, 3));
        diagnosisAutoCompleteText.setThreshold(3);
        // Only a click on a suggestion sets selectedCIE10. Typing without picking never sets it,
        // so the continue check below rejects free text.
        diagnosisAutoCompleteText.setOnItemClickListener((parent, view, position, id) -> selectedCIE10 = cie10List.get(position));

        EditText commentsText = findViewById(R.id.text_comments);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.diagnosis_result_heading);
        builder.items(results);
        // Item 0 is preselected; returning true accepts the tapped item as the choice.
        builder.itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                selectedOption = which;
                solved = (which == 0);
                referred = (which == 1);
                urgent = (which == 2);
                connectionError = (which == 3);
                resultText.setText(results[selectedOption]);
                return true;
            }
        });
        // Back and outside taps do not close the dialog; it closes through the positive button,
        // keeping the last selection.
        builder.cancelable(false);
        builder.positiveText(R.string.next);
        resultDialog = builder.build();

        resultText.setOnClickListener(v -> resultDialog.show());

        // Shows the first label up front, consistent with the default selection and solved
        // starting as true.
        resultText.setText(results[0]);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a chosen code, nothing is sent and the progress dialog is never shown.
                if(selectedCIE10 == null) {
                    Toast.makeText(DiagnosisActivity.this, R.string.diagnosis_selection_error, Toast.LENGTH_LONG).show();
                    return;
                }
                showProgressDialog(true);

                final HashMap<String, String> extras = new HashMap<>();
                extras.put("CallId", callId);
                EventLogger.get().log(DiagnosisActivity.this, EventLogger.Event.enviando_diagnostico, "EVENT", extras);

                // Captured as a final local so the response callback forwards the value read at
                // submit time to RateCallActivity.
                final boolean isForPrescriptionOnly = isPrescriptionCheckbox.isChecked();

                // Argument order follows the Diagnosis constructor: call id, code, then the
                // solved, urgent, referred and connection error flags, the comment text, the
                // record checkbox and the prescription-only flag.
                final Diagnosis diagnosis = new Diagnosis(callId, selectedCIE10.getCode(), solved, urgent, referred, connectionError, commentsText.getText().toString(),
                        sendMedicalCareRecordCheckbox.isChecked(), isForPrescriptionOnly);
                // A new service is built for each submission, using the credentials stored in the
                // session.
                final DiagnosisService diagnosisService =
                        ServiceGenerator.createService(DiagnosisService.class,
                                SessionHelper.getInstance().getCredentials(DiagnosisActivity.this),
                                DiagnosisActivity.this);

                // enqueue runs the request asynchronously; on Android, Retrofit delivers these
                // callbacks on the main thread, so the UI calls inside need no thread switch.
                diagnosisService.add(diagnosis).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("CallId", callId);
                        if(response.isSuccessful()) {
                            EventLogger.get().log(DiagnosisActivity.this, EventLogger.Event.diagnostico_enviado, "EVENT", params);
                            // Moves on to rating and finishes this screen so it is not left in the
                            // back stack.
                            RateCallActivity.start(DiagnosisActivity.this, callId, supportsPrescription, supportsMedicalOrder, patientName, providerId, isForPrescriptionOnly);
                            finish();
                        } else {
                            // On an HTTP error, the status code and message are added to the event
                            // params and the screen stays open for another try.
                            params.put("code", "" + response.code());
                            params.put("message", response.message());
                            EventLogger.get().log(DiagnosisActivity.this, EventLogger.Event.error_enviando_diagnostico, "EVENT", params);
                            Log.e("DiagnosisActivity", response.message());
                            ErrorsHelper.show(DiagnosisActivity.this, R.string.error_try_again);
                        }
                        // The progress dialog is hidden in both branches; on success, finish() has
                        // already been requested.
                        showProgressDialog(false);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // The dialog receives the failed call and this callback. onRetry only
                        // re-shows the progress dialog, while onDismiss closes the screen without
                        // a diagnosis sent.
                        ErrorsHelper.showConnectionErrorDialog(DiagnosisActivity.this, call, this, new ErrorsHelper.ConnectionErrorDismiss() {
                            @Override
                            public void onRetry() {
                                DiagnosisActivity.this.showProgressDialog(true);
                            }

                            @Override
                            public void onDismiss() {
                                finish();
                            }
                        });
                        showProgressDialog(false);
                    }
                });
            }
        });
        ReceiveCallController.registerLastCall(this);
    }

    /**
     * Turns each CSV row into a CIE10Code from its first two columns, so every row needs at least
     * two. On an IOException the trace is printed and the rows read so far are returned, possibly
     * none.
     */
    private List<CIE10Code> readCSV() {
        AssetManager am = getAssets();
        List<CIE10Code> items = new ArrayList<CIE10Code>();
        try {
            InputStream inputStream = am.open("cie10brief.csv");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            CSVReader reader = new CSVReader(inputStreamReader);
            String[] nextLine;

            while ((nextLine = reader.readNext()) != null) {
                CIE10Code cie10Code = new CIE10Code(nextLine[0], nextLine[1]);
                items.add(cie10Code);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return items;
    }

    @Override
    UserFAQS getActivityUserType() {
        return UserFAQS.DOCTOR;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and ignored, so it never leaves this screen; all other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set once the window is attached: this keeps the display on, shows the screen over the
        // lock screen and wakes the display.
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

}
