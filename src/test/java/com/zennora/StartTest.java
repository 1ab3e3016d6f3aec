/*
 * Checks where the app lands when started from its splash screen under different saved sessions,
 * and what the selector's buttons start. Each test begins with a restarted server, writes any
 * session beforehand through TestSupport.login and saveDoctor, then lets TestSupport.startApp
 * follow the started intents to the final screen.
 */
package com.zennora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.auth0.android.result.Credentials;
import com.google.gson.Gson;
import com.zennora.activities.DoctorLoginActivity;
import com.zennora.activities.DoctorWizardActivity;
import com.zennora.activities.PatientLoginActivity;
import com.zennora.activities.PermissionsActivity;
import com.zennora.activities.SelectorActivity;
import com.zennora.activities.WaitingForCallActivity;
import com.zennora.activities.WarningActivity;
import com.zennora.dev.R;
import com.zennora.models.Provider;
import com.zennora.models.UserType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.restartServer();
    }

    @Test
    public void freshStartShowsTheSelector() {
        assertTrue(TestSupport.startApp() instanceof SelectorActivity);
    }

    @Test
    public void savedPatientSessionLandsOnTheWarningWithTheProvidersNumber() {
        TestSupport.grantPermissions();
        // Gson accepts the unquoted keys and single quotes because its fromJson parses leniently;
        // the provider's emergencyCall must then appear on the warning screen.
        TestSupport.login(new Credentials("id", "access", "Bearer", null, 3600L), UserType.PATIENT,
                new Gson().fromJson("{id:'1',name:'Salud Andina',emergencyCall:'018000 111 222'}", Provider.class));

        Activity landed = TestSupport.startApp();

        assertTrue(landed instanceof WarningActivity);
        assertTrue(TestSupport.visibleTexts(landed).stream().anyMatch(t -> t.contains("018000 111 222")));
    }

    @Test
    public void savedDoctorSessionWithoutCvOrSpecialtyAsksForThePermissionsThenOpensTheWizard() throws Exception {
        // Permissions are not granted here, so PermissionsActivity asks for them instead of
        // forwarding at once.
        TestSupport.login(TestSupport.doctorCredentials("nicolas.herrera@zennora.example"), UserType.DOCTOR, null);
        TestSupport.saveDoctor("nicolas.herrera@zennora.example");

        PermissionsActivity permissions = TestSupport.startApp();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        // Answers the last request as if every requested permission were granted; the doctor
        // without CV or specialty is then sent to the wizard.
        permissions.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertTrue(TestSupport.follow(permissions) instanceof DoctorWizardActivity);
    }

    @Test
    public void savedDoctorSessionWithCvAndSpecialtyStartsOnTheWaitingScreen() throws Exception {
        TestSupport.grantPermissions();
        TestSupport.login(TestSupport.doctorCredentials("mariana.lopez@zennora.example"), UserType.DOCTOR, null);
        TestSupport.saveDoctor("mariana.lopez@zennora.example");

        // The same flow with permissions held and a complete profile skips the wizard.
        assertTrue(TestSupport.startApp() instanceof WaitingForCallActivity);
    }

    @Test
    public void selectorButtonsOpenTheirScreens() {
        SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class).setup().get();

        TestSupport.click(selector.findViewById(R.id.selector_screen_i_am_doctor));
        // Each getNextStartedActivity consumes one intent, so the three taps are checked in the
        // order they were made.
        assertEquals(DoctorLoginActivity.class.getName(), shadowOf(selector).getNextStartedActivity().getComponent().getClassName());
        TestSupport.click(selector.findViewById(R.id.selector_screen_login_for_first_time));
        Intent firstTime = shadowOf(selector).getNextStartedActivity();
        assertEquals(PatientLoginActivity.class.getName(), firstTime.getComponent().getClassName());
        assertTrue(firstTime.getBooleanExtra("firstTimeKey", false));
        TestSupport.click(selector.findViewById(R.id.selector_screen_already_have_account));
        // The default passed is true, so the check also fails when the extra is missing.
        assertEquals(false, shadowOf(selector).getNextStartedActivity().getBooleanExtra("firstTimeKey", true));
    }

    @Test
    public void selectorPagesOpenInABrowserOrLogTheError() {
        SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class).setup().get();

        TestSupport.click(selector.findViewById(R.id.selector_screen_coronavirus));
        // No browser resolves this page's URL, so nothing is started and the failure only shows in
        // the log.
        assertTrue(shadowOf(selector).getNextStartedActivity() == null);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("error_abriendo_url")));

        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(selector.getString(R.string.how_it_works_url)));
        ResolveInfo browserInfo = new ResolveInfo();
        browserInfo.activityInfo = new ActivityInfo();
        browserInfo.activityInfo.packageName = "org.browser";
        browserInfo.activityInfo.name = "org.browser.Main";
        // Once a browser resolves the how-it-works URL, tapping starts an intent carrying that
        // URL.
        shadowOf(selector.getPackageManager()).addResolveInfoForIntent(browser, browserInfo);
        TestSupport.click(selector.findViewById(R.id.select_screen_how_it_works));
        assertEquals(browser.getData(), shadowOf(selector).getNextStartedActivity().getData());
    }
}
