package com.zennora.call.incomingCallController;

import android.content.Context;
import android.content.Intent;

public class IncomingCallController {

    public IncomingCallController(Context context) {
        throw new UnsupportedOperationException("F");
    }

    public void onNewCall(Intent intent) {
        throw new UnsupportedOperationException("F");
    }

    public void onCallRejected() {
        throw new UnsupportedOperationException("F");
    }

    public void onCallCanceled() {
        throw new UnsupportedOperationException("F");
    }

    public void onCallTimeout() {
        throw new UnsupportedOperationException("F");
    }
}
