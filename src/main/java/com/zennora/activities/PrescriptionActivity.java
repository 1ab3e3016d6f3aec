package com.zennora.activities;

import android.app.Activity;

public class PrescriptionActivity extends LADActivity {

    public static void startForResult(Activity activity, String callId, String patientName, String providerId, boolean prescriptionOnly) {
        throw new UnsupportedOperationException("G");
    }
}
