/*
 * A routing step that asks for the camera and microphone if either is missing, then goes to the
 * user's home. `goHome` runs whether or not the user grants the permissions. A doctor with no CV,
 * or without a valid main specialty, goes to `DoctorWizardActivity`. Other doctors go to
 * `WaitingForCallActivity`, and non-doctors go to `WarningActivity`. The screen then finishes.
 */
package com.zennora.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zennora.models.Doctor;
import com.zennora.models.UserType;
import com.zennora.session.SessionHelper;

/**
 * Asks for the camera and the microphone that video calls need, then opens the user's home.
 */
public class PermissionsActivity extends AppCompatActivity {

    private static final int PERMISSIONS_REQUEST = 1;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PermissionsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first missing permission triggers a request for both and returns. When both are
        // already granted, the screen goes home at once with no prompt.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST);
                return;
            }
        }
        goHome();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // `grantResults` is not read, so a denial does not stop the user from reaching home.
        goHome();
    }

    private void goHome() {
        if (SessionHelper.getInstance().getUserType(this) == UserType.DOCTOR) {
            Doctor doctor = SessionHelper.getInstance().getDoctor(this);
            if (doctor.getCv() == null || doctor.getMainSpecialty() == null || !doctor.getMainSpecialty().isValid()) {
                DoctorWizardActivity.start(this, doctor);
            } else {
                WaitingForCallActivity.start(this);
            }
        } else {
            WarningActivity.start(this);
        }
        // Finishing here removes this step from the back stack after it hands off.
        finish();
    }
}
