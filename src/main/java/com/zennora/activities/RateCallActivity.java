/*
 * Post-call rating screen: it shows a doctor or patient layout based on the session user type,
 * reveals the finalize button once the needed star ratings are set, and sends one rating request.
 * The callback for that request logs the outcome, resets the call availability status and closes
 * the screen. Doctors can also open prescription and medical-order screens for the same call id,
 * and a successful result hides the matching button. Launch data travels in intent extras written
 * by start and read in onCreate. Leaving by back press also resets availability.
 */
package com.zennora.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ar.com.euda.views.RateView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennora.call.CallHelper;
import com.zennora.dev.R;
import com.zennora.endpoints.CallService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.DoctorCallRate;
import com.zennora.models.PatientCallRate;
import com.zennora.models.UserType;
import com.zennora.session.SessionHelper;
import com.zennora.util.ErrorsHelper;
import com.zennora.util.analytics.EventLogger;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RateCallActivity extends LADToolbarActivity {

    /**
     * The first rating bar: for doctors it is the only value sent, for patients it is the first of
     * the two values in PatientCallRate.
     */
    @BindView(R.id.rate)
    RateView rate;

    /**
     * Null when the inflated layout lacks it; the patient path calls it without a null check, so
     * that layout must contain it.
     */
    @Nullable
    @BindView(R.id.rate_doctor)
    RateView rateDoctor;

    @BindView(R.id.text_comments)
    EditText commentsText;

    @BindView(R.id.button_finalize)
    View finalizeButton;

    /**
     * Both optional buttons get either a listener or a setVisibility call in the doctor path, so
     * the doctor layout must contain them.
     */
    @Nullable
    @BindView(R.id.button_prescribe)
    View prescribeButton;

    @Nullable
    @BindView(R.id.rate_call_medical_order_button)
    Button medicalOrderButton;

    /**
     * Filled from the launch extras in onCreate; patientName is filled only for doctors.
     */
    private String callId;
    private boolean supportsPrescription;
    private boolean supportsMedicalOrder;
    private String patientName;
    private String providerId;

    /**
     * Shortcut with no patient name or provider id; prescriptionOnly defaults to false.
     */
    public static void start(Context context, String callId, boolean supportsPrescription, boolean supportsMedicalOrder) {
        start(context,callId,supportsPrescription,supportsMedicalOrder,null,null,false);
    }
    /**
     * The extra keys written here must match the ones read in onCreate and in the prescribe click
     * handler; patientName and providerId may be null.
     */
    public static void start(Context context, String callId, boolean supportsPrescription, boolean supportsMedicalOrder, String patientName, String providerId ,boolean prescriptionOnly) {
        Intent rateCallIntent = new Intent(context, RateCallActivity.class);
        rateCallIntent.putExtra("callId", callId);
        rateCallIntent.putExtra("supportsPrescription", supportsPrescription);
        rateCallIntent.putExtra("supportsMedicalOrder", supportsMedicalOrder);
        rateCallIntent.putExtra("patientName",patientName);
        rateCallIntent.putExtra("providerIdKey", providerId);
        rateCallIntent.putExtra("prescriptionOnlyKey", prescriptionOnly);
        context.startActivity(rateCallIntent);
    }
    @Override
    LADToolbarActivity.UserFAQS getActivityUserType() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // allow showing even when device is locked
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        // Read before the layout is chosen; patientName is read later and only in the doctor
        // branch.
        this.callId = getIntent().getStringExtra("callId");
        this.supportsPrescription = getIntent().getBooleanExtra("supportsPrescription", false);
        this.supportsMedicalOrder = getIntent().getBooleanExtra("supportsMedicalOrder", false);
        this.providerId = getIntent().getStringExtra("providerIdKey");

        // The session user type decides both the layout and which rate request the finalize button
        // sends.
        UserType userType = SessionHelper.getInstance().getUserType(this);
        if (userType == UserType.DOCTOR) {
            setContentView(R.layout.rate_call_doctor);
        } else {
            setContentView(R.layout.rate_call_patient);
        }
        // Binding must come after setContentView, because the binder searches the inflated views
        // and fails on a missing required one.
        ButterKnife.bind(this);

        if (userType == UserType.DOCTOR) {
            TextView patientNameTextView = findViewById(R.id.rate_call_doctor_patient_name);
            patientNameTextView.setVisibility(View.VISIBLE);
            patientName = getIntent().getStringExtra("patientName");
            patientNameTextView.setText(patientName);
        }

        // Hidden until ratings exist. A patient needs both bars above zero, in either order: a
        // change to one bar reveals the button only if the other bar is already positive.
        finalizeButton.setVisibility(View.GONE);

        rate.setStarCountChangedListener(starCount -> {
            // A null rateDoctor means a single-bar layout, so any change of the first bar is
            // enough.
            if (rateDoctor == null || rateDoctor.getRating() > 0) {
                finalizeButton.setVisibility(View.VISIBLE);
            }
        });

        if (userType == UserType.DOCTOR ) {
            finalizeButton.setOnClickListener(view -> sendDoctorRate());
            if(supportsPrescription){
                // prescriptionOnly is read from the launch extras at click time and is not kept in
                // a field.
                prescribeButton.setOnClickListener(view -> PrescriptionActivity.startForResult(this, this.callId,patientName, providerId,getIntent().getExtras().getBoolean("prescriptionOnlyKey")));
            }else{
                prescribeButton.setVisibility(View.GONE);
            }
            if(supportsMedicalOrder){
                medicalOrderButton.setOnClickListener(view -> MedicalOrderActivity.startForResult(this,this.callId));
            }else{
                medicalOrderButton.setVisibility(View.GONE);
            }
        } else {
            finalizeButton.setOnClickListener(view -> sendPatientRate());
            rateDoctor.setStarCountChangedListener(starCount -> {
                if (rate.getRating() > 0) {
                    finalizeButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Every layout set on this screen has the FAQs button hidden right after inflation.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.hideFaqsButton();
    }

    /**
     * Back press, a completed rating request and a dismissed connection error all end with the
     * same availability reset.
     */
    @Override
    public void onBackPressed() {
        // Revert to available on back press
        CallHelper.getInstance(this).setAvailableStatus();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK hides a button; a cancelled child screen leaves it available. Request
        // code 2 hides the prescribe button, 1 hides the medical-order button, and any other code
        // is ignored.
        if(resultCode != RESULT_OK)
            return;
        switch (requestCode){
            case 2 :
                prescribeButton.setVisibility(View.GONE);
                break;
            case 1 :
                medicalOrderButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The progress dialog opened here is closed only by rateCallCallback. The request carries both
     * rounded ratings and the trimmed comment, so an all-space comment is sent as an empty string.
     */
    private void sendPatientRate() {
        showProgressDialog(true);

        HashMap<String, String> params = new HashMap<>();
        params.put("CallId", callId);
        params.put("who", "patient");
        EventLogger.get().log(this, EventLogger.Event.calificando_llamada, "EVENT", params);

        CallService callService = ServiceGenerator.createService(CallService.class, SessionHelper.getInstance().getCredentials(this), this);
        Call<Object> call = callService.rateCallPatient(callId, new PatientCallRate(rate.getRoundedRating(), rateDoctor.getRoundedRating(), commentsText.getText().toString().trim()));

        call.enqueue(rateCallCallback);
    }

    /**
     * Same flow as sendPatientRate, but with a single rating and a "doctor" tag in the analytics
     * event.
     */
    private void sendDoctorRate() {
        showProgressDialog(true);

        HashMap<String, String> params = new HashMap<>();
        params.put("CallId", callId);
        params.put("who", "doctor");
        EventLogger.get().log(this, EventLogger.Event.calificando_llamada, "EVENT", params);

        CallService callService = ServiceGenerator.createService(CallService.class, SessionHelper.getInstance().getCredentials(this), this);
        Call<Object> call = callService.rateCallDoctor(callId, new DoctorCallRate(rate.getRoundedRating(), commentsText.getText().toString().trim()));
        call.enqueue(rateCallCallback);
    }

    /**
     * Shared by both rate requests. A response with any HTTP status closes the screen after
     * logging either success or the code and message; only a transport failure keeps the screen
     * open behind the error dialog.
     */
    Callback<Object> rateCallCallback = new Callback<Object>() {
        @Override
        public void onResponse(Call<Object> call, Response<Object> response) {
            HashMap<String, String> params = new HashMap<>();
            params.put("CallId", RateCallActivity.this.callId);

            if (response.isSuccessful()) {
                EventLogger.get().log(RateCallActivity.this, EventLogger.Event.llamada_calificada, "EVENT", params);
            } else {
                params.put("code", "" + response.code());
                params.put("message", response.message());

                EventLogger.get().log(RateCallActivity.this, EventLogger.Event.error_calificando_llamada, "EVENT", params);
                Log.d("CallingActivity", "rate call error: " + response.code() + " - " + response.message());
            }
            // This also runs for failed HTTP statuses, so a rejected rating still resets
            // availability and finishes the screen.
            CallHelper.getInstance(RateCallActivity.this).setAvailableStatus();
            finish();
            showProgressDialog(false);
        }

        @Override
        public void onFailure(Call<Object> call, Throwable t) {
            // The dialog receives the call and this callback. onRetry here only reopens the
            // progress dialog, and onDismiss ends the screen the same way a response does.
            ErrorsHelper.showConnectionErrorDialog(RateCallActivity.this, call, this, new ErrorsHelper.ConnectionErrorDismiss() {
                @Override
                public void onDismiss() {
                    CallHelper.getInstance(RateCallActivity.this).setAvailableStatus();
                    finish();
                }

                @Override
                public void onRetry() {
                    showProgressDialog(true);
                }
            });
            Log.d("CallingActivity", "rate call error: " + t.getLocalizedMessage());
            // Closes the progress dialog opened by the send method while the error dialog is up.
            showProgressDialog(false);
        }
    };
}
