package com.zennora.activities;

import android.app.Activity;

public class DoctorProfileActivity extends LADActivity {

    public static void start(Activity activity) {
        throw new UnsupportedOperationException("D");
    }
}
