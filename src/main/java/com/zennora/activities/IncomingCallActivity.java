package com.zennora.activities;

public class IncomingCallActivity extends LADActivity {

    public void onCallCanceled() {
        throw new UnsupportedOperationException("F");
    }
}
