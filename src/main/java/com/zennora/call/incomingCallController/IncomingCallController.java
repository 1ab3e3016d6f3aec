package com.zennora.call.incomingCallController;

import android.content.Context;
import android.content.Intent;

import com.zennora.call.CallHelper;

/**
 * Turns the call pushes into call state: rings the doctor for a new call, and hands the patient's
 * rejection and the doctor's cancel or timeout to CallHelper.
 */
public class IncomingCallController {

    private final Context context;

    public IncomingCallController(Context context) {
        this.context = context;
    }

    public void onNewCall(Intent intent) {
        CallHelper.getInstance(context).setPendingCallStatus();
        context.startActivity(intent);
    }

    public void onCallRejected() {
        CallHelper.getInstance(context).onCallRejected();
    }

    public void onCallCanceled() {
        CallHelper.getInstance(context).onCallCanceled();
    }

    public void onCallTimeout() {
        CallHelper.getInstance(context).onCallCanceled();
    }
}
