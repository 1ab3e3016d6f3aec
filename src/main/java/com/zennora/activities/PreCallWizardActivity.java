package com.zennora.activities;

import android.app.Activity;
import android.os.Bundle;

import com.zennora.models.Specialty;

public class PreCallWizardActivity extends LADActivity {

    public static void start(Activity activity, Bundle extras) {
        throw new UnsupportedOperationException("E");
    }

    public static void start(Activity activity, Specialty specialty) {
        throw new UnsupportedOperationException("E");
    }
}
