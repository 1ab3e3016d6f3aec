/*
 * Entry screen that starts event logging and applies the saved locale, then opens the start screen
 * and finishes itself.
 */
package com.zennora.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zennora.util.LocaleHelper;
import com.zennora.util.analytics.EventLogger;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventLogger.get().initialize(this, this.getApplication());
        LocaleHelper.getInstance().setLocale(this);
        showStartActivity();
    }

    private void showStartActivity() {
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back on the start screen
        // does not return here.
        finish();
    }
}
