/*
 * Entry screen that offers doctor login, two patient login paths and two web pages. ButterKnife
 * wires each button to its handler once the layout is set.
 */
package com.zennora.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennora.dev.R;
import com.zennora.util.analytics.EventLogger;

public class SelectorActivity extends AppCompatActivity {

    /**
     * Used as the tag of the analytics error event when no app can open a link.
     */
    private final String LOG_TAG = "SelectorActivity";

    public static void start(Context context) {
        context.startActivity(new Intent(context, SelectorActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.selector_screen);

        // Must come after setContentView so the click bindings find the buttons.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.selector_screen_i_am_doctor)
    public void iamDoctor(View view) {
        Intent doctorLoginIntent = new Intent(this, DoctorLoginActivity.class);
        startActivity(doctorLoginIntent);
    }

    @OnClick(R.id.selector_screen_login_for_first_time)
    public void loginForTheFirstTime(View view) {
        PatientLoginActivity.startFromFirstTime(this);
    }

    @OnClick(R.id.selector_screen_already_have_account)
    public void alreadyHaveAccount(View view) {
        PatientLoginActivity.startAlreadyHavingAccount(this);
    }

    @OnClick(R.id.select_screen_how_it_works)
    public void howItWorks(View view) {
        // Both web pages come from string resources and go through openBrowser.
        openBrowser(getString(R.string.how_it_works_url));
    }

    @OnClick(R.id.selector_screen_coronavirus)
    public void onCoronavirusPress(View view) {
        openBrowser(getString(R.string.coronavirus_url));
    }

    /**
     * Checks for a handling app first, because startActivity with no match would throw; without a
     * browser, only an error_abriendo_url event with the URL is logged.
     */
    private void openBrowser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (browserIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(browserIntent);
        } else {
            EventLogger.get().log(this, EventLogger.Event.error_abriendo_url, LOG_TAG, url);
        }
    }
}
