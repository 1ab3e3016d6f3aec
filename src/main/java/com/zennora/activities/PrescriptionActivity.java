/*
 * Lets the doctor prescribe medicines for a call's patient and then sends the prescription for
 * signing. The medicine list lives in `PrescriptionAdapter`, which gets the provider id extra. The
 * adapter reports a repeated medicine back through `onMedicineRepeated`. Sending posts a
 * `SignedPrescription` with the medicines, call id, prescription-only flag and prolonged-treatment
 * box. The response's `SigningInfo` URL opens in `CloseableWebviewActivity`, which is told to
 * close on `SIGNED_URL`. This screen then sets `RESULT_OK` for request code 2 and finishes,
 * without waiting for the signing to complete.
 */
package com.zennora.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennora.activities.webViewActivity.CloseableWebviewActivity;
import com.zennora.adapters.PrescriptionAdapter;
import com.zennora.dev.R;
import com.zennora.endpoints.PrescriptionService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.Prescription;
import com.zennora.models.SignedPrescription;
import com.zennora.models.SigningInfo;
import com.zennora.session.SessionHelper;
import com.zennora.util.ErrorsHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The doctor prescribes medicines for the call's patient, then signs the prescription on the
 * signing page, which closes itself on the prescription's callback URL.
 */
public class PrescriptionActivity extends LADActivity implements PrescriptionAdapter.Listener {

    /**
     * Passed to `CloseableWebviewActivity` as the address that closes the signing page.
     */
    private static final String SIGNED_URL = "lad://success";

    private String callId;
    /**
     * Read from "prescriptionOnlyKey", false when absent. It is only forwarded into the
     * `SignedPrescription`.
     */
    private boolean prescriptionOnly;
    private PrescriptionAdapter adapter;

    public static void startForResult(Activity activity, String callId, String patientName, String providerId, boolean prescriptionOnly) {
        Intent intent = new Intent(activity, PrescriptionActivity.class);
        intent.putExtra("callId", callId);
        intent.putExtra("patientName", patientName);
        intent.putExtra("providerIdKey", providerId);
        intent.putExtra("prescriptionOnlyKey", prescriptionOnly);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription);
        callId = getIntent().getStringExtra("callId");
        prescriptionOnly = getIntent().getBooleanExtra("prescriptionOnlyKey", false);

        ((TextView) findViewById(R.id.prescription_patient_name)).setText(getIntent().getStringExtra("patientName"));

        RecyclerView recyclerView = findViewById(R.id.prescription_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PrescriptionAdapter(this, this, getIntent().getStringExtra("providerIdKey"));
        recyclerView.setAdapter(adapter);

        CheckBox prolongedTreatment = findViewById(R.id.prescription_prolonged_treatment);
        // The checkbox is read at click time, so the box's state when Send is pressed is what gets
        // sent.
        findViewById(R.id.prescription_send_button).setOnClickListener(view -> sendPrescription(prolongedTreatment.isChecked()));
    }

    @Override
    public void onMedicineRepeated() {
        Toast.makeText(this, R.string.prescription_medicine_repeated, Toast.LENGTH_SHORT).show();
    }

    private void sendPrescription(boolean prolongedTreatment) {
        List<Prescription.PrescriptionMedicine> medicines = adapter.getPrescriptionMedicines();
        // A null list ends the send silently, while an empty list shows a warning. Neither case
        // sends a request.
        if (medicines == null) {
            return;
        }
        if (medicines.isEmpty()) {
            Toast.makeText(this, R.string.prescription_warning_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog(true);

        PrescriptionService prescriptionService = ServiceGenerator.createService(PrescriptionService.class,
                SessionHelper.getInstance().getCredentials(this), this);
        SignedPrescription prescription = new SignedPrescription(medicines, callId, prescriptionOnly, prolongedTreatment);
        prescriptionService.createPrescription(prescription).enqueue(new Callback<SigningInfo>() {
            @Override
            public void onResponse(Call<SigningInfo> call, Response<SigningInfo> response) {
                showProgressDialog(false);
                if (response.isSuccessful()) {
                    // The signing page is started and this screen finishes right away. The caller
                    // therefore gets `RESULT_OK` as soon as signing begins, not when it ends.
                    CloseableWebviewActivity.start(PrescriptionActivity.this, response.body().getUrl(), SIGNED_URL);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Log.e("PrescriptionActivity", response.code() + " - " + response.message());
                    ErrorsHelper.show(PrescriptionActivity.this, R.string.prescription_error);
                }
            }

            @Override
            public void onFailure(Call<SigningInfo> call, Throwable t) {
                // Retry shows the progress again. Dismissing leaves the screen open with the
                // medicine list intact.
                ErrorsHelper.showConnectionErrorDialog(PrescriptionActivity.this, call, this, new ErrorsHelper.ConnectionErrorDismiss() {
                    @Override
                    public void onRetry() {
                        showProgressDialog(true);
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
                showProgressDialog(false);
            }
        });
    }
}
