package com.zennora.activities;

import android.app.Activity;

public class DoctorProfileForPatientActivity extends LADActivity {

    public static void start(Activity activity, String doctorId) {
        throw new UnsupportedOperationException("E");
    }
}
