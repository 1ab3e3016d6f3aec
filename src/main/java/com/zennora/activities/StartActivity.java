/*
 * Runs once at launch: an app-info request decides between blocking with an update dialog and
 * routing onward, and each branch ends with this screen finished.
 */
package com.zennora.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.PackageInfoCompat;

import com.zennora.dev.R;
import com.zennora.endpoints.AppInfoService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.AppInfo;
import com.zennora.session.SessionHelper;
import com.zennora.util.ErrorsHelper;
import com.zennora.util.SharedPreferences.RegistrationSharedPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Checks that this build is still supported, then routes the start: a registration in progress,
 * the saved session's home through the permissions check, or the selector.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceGenerator.createService(AppInfoService.class, this).getAppInfo().enqueue(new Callback<AppInfo>() {
            @Override
            public void onResponse(Call<AppInfo> call, Response<AppInfo> response) {
                // Blocks only when the server answered and its minimum is above the installed
                // build, for example a minimum of 120 against 118; an error answer routes on as
                // usual.
                if (response.isSuccessful() && response.body().getMinBuildNumber() > buildNumber()) {
                    ErrorsHelper.showDialog(StartActivity.this, R.string.update_required, () -> finish());
                } else {
                    route();
                }
            }

            @Override
            public void onFailure(Call<AppInfo> call, Throwable t) {
                // A failed request, such as no network, still routes, so start-up never waits on
                // this check.
                route();
            }
        });
    }

    /**
     * Reads the installed version code; if the package lookup fails it returns 0, so any positive
     * server minimum then asks for an update.
     */
    private long buildNumber() {
        try {
            return PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void route() {
        SessionHelper session = SessionHelper.getInstance();
        // A registration in progress comes first, before the session status is read.
        if (RegistrationSharedPreferences.thereIsRegistrationInProcess(this)) {
            PatientLoginActivity.resumeRegistration(this, RegistrationSharedPreferences.loadStatus(this));
        } else if (session.getSessionStatus(this) != SessionHelper.SessionStatus.LOGIN) {
            SelectorActivity.start(this);
        } else {
            PermissionsActivity.start(this);
        }
        // Finishing here keeps Back from returning to this empty screen.
        finish();
    }
}
