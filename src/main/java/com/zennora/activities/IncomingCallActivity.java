/*
 * Rings the doctor's screen for the `IncomingCall` passed as the "call" extra. `onCreate` lets the
 * screen show over the lock screen and marks the doctor's `CallHelper` status as pending. It then
 * starts the ringing through a `FocusMediaPlayerController`. Accepting sends `acceptCall`; success
 * opens `CallActivity` as the doctor with the same call. Rejecting sends `rejectCall`. Each path
 * that does not go on into the call puts the status back to available. `onCallCanceled` lets other
 * code close the ringing screen. The ringing is stopped on accept, reject, cancel and destroy.
 */
package com.zennora.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennora.call.CallHelper;
import com.zennora.dev.R;
import com.zennora.endpoints.CallService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.IncomingCall;
import com.zennora.models.RejectCallBody;
import com.zennora.models.UserType;
import com.zennora.session.SessionHelper;
import com.zennora.util.ErrorsHelper;
import com.zennora.util.FocusMediaPlayer.FocusMediaPlayerController;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The doctor's ringing screen for an IncomingCall (extra "call"): accept or reject it.
 */
public class IncomingCallActivity extends LADActivity {

    /**
     * Set once in `onCreate`. It supplies the call id for both requests and is passed unchanged to
     * `CallActivity`.
     */
    private IncomingCall incomingCall;
    private CallService callService;
    private FocusMediaPlayerController mediaPlayerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ring even when the device is locked
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        setContentView(R.layout.activity_incoming_call);

        incomingCall = getIntent().getParcelableExtra("call");
        callService = ServiceGenerator.createService(CallService.class, SessionHelper.getInstance().getCredentials(this), this);
        // Pending lasts while the screen rings. `rejectCall`, `dismissAndClose` and a failed
        // accept each reset it to available.
        CallHelper.getInstance(this).setPendingCallStatus(this);

        ((TextView) findViewById(R.id.incoming_call_patient_name)).setText(incomingCall.getPatientName());
        findViewById(R.id.incoming_call_accept_button).setOnClickListener(view -> acceptCall());
        findViewById(R.id.incoming_call_reject_button).setOnClickListener(view -> rejectCall());

        // `stop` can run twice on one path. For example, `acceptCall` stops the ringing, and
        // `onDestroy` stops it again after `finish`.
        mediaPlayerController = new FocusMediaPlayerController(this);
        mediaPlayerController.start();
    }

    @Override
    protected void onDestroy() {
        mediaPlayerController.stop();
        super.onDestroy();
    }

    /**
     * Goes through `runOnUiThread`, so a caller on any thread can close the screen.
     */
    public void onCallCanceled() {
        runOnUiThread(() -> {
            mediaPlayerController.stop();
            finish();
        });
    }

    private void acceptCall() {
        // The ringing stops before the request, so it does not go on while the answer is awaited.
        mediaPlayerController.stop();
        showProgressDialog(true);
        callService.acceptCall(incomingCall.getCallId()).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                showProgressDialog(false);
                if (response.isSuccessful()) {
                    Intent intent = new Intent(IncomingCallActivity.this, CallActivity.class);
                    intent.putExtra("userType", UserType.DOCTOR);
                    intent.putExtra("call", incomingCall);
                    startActivity(intent);
                } else {
                    // canceled by the patient or timed out meanwhile
                    CallHelper.getInstance(IncomingCallActivity.this).setAvailableStatus();
                    ErrorsHelper.show(IncomingCallActivity.this, R.string.incoming_call_unavailable);
                }
                // `finish` runs in both branches. The ringing screen closes whether the doctor
                // moves into the call or stays available.
                finish();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                showProgressDialog(false);
                ErrorsHelper.showConnectionErrorDialog(IncomingCallActivity.this, call, this, dismissAndClose());
            }
        });
    }

    private void rejectCall() {
        mediaPlayerController.stop();
        showProgressDialog(true);
        callService.rejectCall(incomingCall.getCallId(), new RejectCallBody(true)).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                showProgressDialog(false);
                // Any HTTP response, including an error status, returns the doctor to available
                // and closes the screen. Only a connection failure takes the dialog path.
                CallHelper.getInstance(IncomingCallActivity.this).setAvailableStatus();
                finish();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                showProgressDialog(false);
                ErrorsHelper.showConnectionErrorDialog(IncomingCallActivity.this, call, this, dismissAndClose());
            }
        });
    }

    /**
     * Shared by the accept and reject failures. Dismissing gives up on the call: status goes to
     * available and the screen closes. Retry only shows the progress again.
     */
    private ErrorsHelper.ConnectionErrorDismiss dismissAndClose() {
        return new ErrorsHelper.ConnectionErrorDismiss() {
            @Override
            public void onDismiss() {
                CallHelper.getInstance(IncomingCallActivity.this).setAvailableStatus();
                finish();
            }

            @Override
            public void onRetry() {
                showProgressDialog(true);
            }
        };
    }
}
