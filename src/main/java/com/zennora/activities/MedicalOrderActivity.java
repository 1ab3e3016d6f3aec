package com.zennora.activities;

import android.app.Activity;

public class MedicalOrderActivity extends LADActivity {

    public static void startForResult(Activity activity, String callId) {
        throw new UnsupportedOperationException("G");
    }
}
