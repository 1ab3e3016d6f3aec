/*
 * Lets the doctor write medical orders for a call, one pager page per order, and send them
 * together. `MedicalOrderAdapter` holds the pages and their text. The add button appends a page
 * and moves to it. `saveMedicalOrder` stores text for the page on screen. Sending collects the
 * list and posts a `MedicalOrder` with the call id from the intent. Success returns `RESULT_OK` to
 * the caller that used `startForResult`.
 */
package com.zennora.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.zennora.adapters.MedicalOrderAdapter;
import com.zennora.dev.R;
import com.zennora.endpoints.MedicalOrderService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.MedicalOrder;
import com.zennora.session.SessionHelper;
import com.zennora.util.ErrorsHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The doctor writes one or more medical orders for the call, a page each, and sends them.
 */
public class MedicalOrderActivity extends LADActivity {

    private String callId;
    private ViewPager viewPager;
    private MedicalOrderAdapter adapter;

    /**
     * Request code 1 lets the caller tell this result apart in `onActivityResult`.
     * `PrescriptionActivity` uses 2.
     */
    public static void startForResult(Activity activity, String callId) {
        Intent intent = new Intent(activity, MedicalOrderActivity.class);
        intent.putExtra("callId", callId);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_order);
        callId = getIntent().getStringExtra("callId");

        viewPager = findViewById(R.id.medical_order_view_pager);
        adapter = new MedicalOrderAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        findViewById(R.id.medical_order_add_button).setOnClickListener(view -> {
            adapter.addNewMedicalOrder();
            // `getCount() - 1` is the page just added. For example, two pages become three after
            // the add, and the pager moves to index 2.
            viewPager.setCurrentItem(adapter.getCount() - 1);
        });
        findViewById(R.id.medical_order_send_button).setOnClickListener(view -> sendMedicalOrder());
    }

    /**
     * The text is stored at the pager's current item. It lands on whichever page is showing when
     * this is called.
     */
    public void saveMedicalOrder(String medicalOrder) {
        adapter.saveMedicalOrder(medicalOrder, viewPager.getCurrentItem());
    }

    private void sendMedicalOrder() {
        List<String> medicalOrders = adapter.getMedicalOrderList();
        // An empty list stops before any request, and no progress is shown.
        if (medicalOrders.isEmpty()) {
            Toast.makeText(this, R.string.medical_order_warning_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog(true);

        MedicalOrderService medicalOrderService = ServiceGenerator.createService(MedicalOrderService.class,
                SessionHelper.getInstance().getCredentials(this), this);
        medicalOrderService.sendMedicalOrder(new MedicalOrder(callId, medicalOrders)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                showProgressDialog(false);
                if (response.isSuccessful()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On an HTTP error the screen stays open with its pages, so the doctor can
                    // send again.
                    Log.e("MedicalOrderActivity", response.code() + " - " + response.message());
                    ErrorsHelper.show(MedicalOrderActivity.this, R.string.medical_order_error);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Retry shows the progress again. Dismissing does nothing, so the screen and its
                // orders stay as they were.
                ErrorsHelper.showConnectionErrorDialog(MedicalOrderActivity.this, call, this, new ErrorsHelper.ConnectionErrorDismiss() {
                    @Override
                    public void onRetry() {
                        showProgressDialog(true);
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
                // Runs right after the error dialog opens, so the progress never sits on top of
                // it.
                showProgressDialog(false);
            }
        });
    }
}
