/*
 * Drives the doctor screens under Robolectric against a local test server that setUp restarts
 * before each test. Tests click real views, then use TestSupport.await to wait for asynchronous
 * server replies before asserting on views, toasts, the session and the server's stored records.
 * The login tests start from DoctorLoginActivity and follow each screen it opens. The
 * waiting-screen tests instead store permissions, credentials and a saved doctor, then start the
 * app directly. Server records are read or edited through TestSupport.record, either to check what
 * the app wrote or to make the API refuse on purpose.
 */
package com.zennora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.auth0.android.result.Credentials;
import com.zennora.activities.DoctorLoginActivity;
import com.zennora.activities.DoctorResetPasswordActivity;
import com.zennora.activities.PermissionsActivity;
import com.zennora.activities.SplashActivity;
import com.zennora.activities.WaitingForCallActivity;
import com.zennora.dev.R;
import com.zennora.models.UserType;
import com.zennora.services.MyFirebaseMessagingService;
import com.zennora.session.SessionHelper;
import com.zennora.util.SharedPreferences.RegistrationSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DoctorTest {

    /**
     * Login email for every test here; after logging in with it, the tests read and edit the
     * server's "doctors"/"d1" record.
     */
    private static final String EMAIL = "mariana.lopez@zennora.example";
    /**
     * Kept so a test can edit the server state directly, as the minimum-build test does with
     * appInfo.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // Each test gets a new server, so record edits such as a removed field or a raised minimum
        // build are made on that test's server only.
        server = TestSupport.restartServer();
    }

    /**
     * Builds and fully sets up a new login activity and fills both fields without submitting, so
     * each test decides when to click and can pass empty strings to reach validation.
     */
    private DoctorLoginActivity loginScreen(String email, String password) {
        DoctorLoginActivity login = Robolectric.buildActivity(DoctorLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        return login;
    }

    @Test
    public void doctorLogsInAndWaitsForCalls() {
        // The device token is issued before login; the last assertions expect exactly "device-1"
        // on the doctor record once the login flow has run.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("device-1");
        DoctorLoginActivity login = loginScreen(EMAIL, "Zennora2024");

        TestSupport.click(login.findViewById(R.id.email_sign_in_button));
        PermissionsActivity permissions = TestSupport.follow(login);

        // The permissions screen must ask for camera first and audio second; the granted array
        // passed below follows that order.
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[1]);
        // Robolectric does not answer permission requests, so the callback is invoked by hand with
        // request code 1 and both entries granted, letting the screen move on.
        permissions.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Activity waiting = TestSupport.follow(permissions);

        assertTrue(waiting instanceof WaitingForCallActivity);
        assertEquals(UserType.DOCTOR, SessionHelper.getInstance().getUserType(login));
        // The token reaches the server asynchronously, so the test polls until the field exists
        // before reading its value.
        TestSupport.await(() -> TestSupport.record("doctors", "d1").has("deviceToken"));
        assertEquals("device-1", TestSupport.record("doctors", "d1").get("deviceToken").getAsString());
    }

    @Test
    public void loginRefusesAnEmptyEmailAndAWrongPassword() {
        DoctorLoginActivity login = loginScreen("", "whatever");
        TestSupport.click(login.findViewById(R.id.email_sign_in_button));
        // An empty email fails locally with the required-field error, with no screen change.
        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.email)).getError().toString());

        login = loginScreen(EMAIL, "wrong-password");
        TestSupport.click(login.findViewById(R.id.email_sign_in_button));
        EditText password = login.findViewById(R.id.password);
        // A wrong password is only known once the server answers, so the error is awaited; after
        // it, no activity may have been started.
        TestSupport.await(() -> password.getError() != null);
        assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginWhoseProfileTheServerFailsToGiveIsToldAndStays() {
        TestSupport.record("doctors", "d1").remove("specialties"); // a record the API fails to read: GET me answers 500
        DoctorLoginActivity login = loginScreen(EMAIL, "Zennora2024");
        TestSupport.click(login.findViewById(R.id.email_sign_in_button));
        // The failure shows as a toast that begins with the current-doctor error text, so
        // startsWith is used in case more text follows.
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(login.getString(R.string.current_doctor_error)));
        // The login screen must stay open with its form visible, so the doctor can try again.
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.login_form).isShown());
    }

    @Test
    public void resetPasswordIsSentForTheEmailGiven() {
        // The email typed on the login screen must carry over to the reset screen, even with the
        // password left empty.
        DoctorLoginActivity login = loginScreen(EMAIL, "");
        TestSupport.click(login.findViewById(R.id.forgot_password_button));
        DoctorResetPasswordActivity reset = TestSupport.follow(login);
        EditText email = reset.findViewById(R.id.reset_password_email);
        assertEquals(EMAIL, email.getText().toString());

        email.setText("not-an-email");
        TestSupport.click(reset.findViewById(R.id.reset_password_send_button));
        // A malformed address is refused with the invalid-email error, and only the valid retry
        // below is expected to finish the screen.
        assertEquals(reset.getString(R.string.error_invalid_email), email.getError().toString());

        email.setText(EMAIL);
        TestSupport.click(reset.findViewById(R.id.reset_password_send_button));
        // The screen finishing is the sign the reset went through; the confirmation toast is
        // checked afterwards.
        TestSupport.await(reset::isFinishing);
        assertEquals(reset.getString(R.string.reset_password_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void providerButtonOpensTheProviderPage() {
        DoctorLoginActivity login = loginScreen("", "");
        TestSupport.click(login.findViewById(R.id.provider_button));
        // The provider button hands the provider URL resource to an ACTION_VIEW intent rather than
        // opening another app screen.
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(login.getString(R.string.provider_url), page.getDataString());
    }

    /**
     * Reaches the waiting screen without the login screens: permissions granted, credentials
     * stored as DOCTOR, the doctor profile saved, then the app started. It returns only once the
     * pending-calls layout is shown, and the switch tests rely on that.
     */
    private WaitingForCallActivity waitingScreen(Credentials credentials) throws Exception {
        TestSupport.grantPermissions();
        TestSupport.login(credentials, UserType.DOCTOR, null);
        TestSupport.saveDoctor(EMAIL);
        WaitingForCallActivity waiting = TestSupport.startApp();
        TestSupport.await(() -> waiting.findViewById(R.id.waiting_call_pending_calls_layout).isShown());
        return waiting;
    }

    private WaitingForCallActivity waitingScreen() throws Exception {
        return waitingScreen(TestSupport.doctorCredentials(EMAIL));
    }

    @Test
    public void anExpiredIdTokenIsRefreshedFirst() throws Exception {
        // The id token is replaced by "expired" with an expiry one second in the past, while the
        // real access and refresh tokens are kept so a refresh can succeed.
        Credentials tokens = TestSupport.doctorCredentials(EMAIL);
        waitingScreen(new Credentials("expired", tokens.getAccessToken(), "Bearer",
                tokens.getRefreshToken(), new java.util.Date(System.currentTimeMillis() - 1000), null));
        // After the screen loads, the stored id token must differ from "expired", which shows it
        // was renewed.
        assertFalse("expired".equals(SessionHelper.getInstance().getCredentials(RuntimeEnvironment.getApplication()).getIdToken()));
    }

    @Test
    public void availabilityAndPendingCallsSwitchesReachTheServer() throws Exception {
        WaitingForCallActivity waiting = waitingScreen();
        SwitchCompat available = waiting.findViewById(R.id.available_for_calls_switch);
        SwitchCompat pending = waiting.findViewById(R.id.available_for_pending_calls_switch);
        assertTrue(available.isChecked());

        // While a request runs its switch is disabled, so waiting for it to be enabled again means
        // the reply has been handled.
        available.setChecked(false);
        TestSupport.await(available::isEnabled);
        assertFalse(TestSupport.record("doctors", "d1").get("available").getAsBoolean());
        // Going unavailable also sets the locally stored do-not-disturb flag and changes the label
        // text.
        assertTrue(RegistrationSharedPreferences.getDND(waiting));
        assertEquals(waiting.getString(R.string.not_available), ((TextView) waiting.findViewById(R.id.available_for_calls_text)).getText().toString());

        // The pending-calls switch has no fixed starting state, so it is flipped relative to
        // whatever it shows.
        boolean before = pending.isChecked();
        pending.setChecked(!before);
        TestSupport.await(pending::isEnabled);
        assertEquals(!before, TestSupport.record("doctors", "d1").get("availableForPendingConsultations").getAsBoolean());
    }

    @Test
    public void refusedChangesAreReverted() throws Exception {
        WaitingForCallActivity waiting = waitingScreen();
        // Unusable tokens with no refresh token replace the good credentials, so the server
        // refuses both updates that follow.
        SessionHelper.getInstance().saveCredentials(waiting, new Credentials("expired", "expired", "Bearer", null, 86400L), UserType.DOCTOR);
        SwitchCompat available = waiting.findViewById(R.id.available_for_calls_switch);
        SwitchCompat pending = waiting.findViewById(R.id.available_for_pending_calls_switch);
        boolean pendingBefore = pending.isChecked();

        available.setChecked(false);
        TestSupport.await(available::isEnabled);
        pending.setChecked(!pendingBefore);
        TestSupport.await(pending::isEnabled);

        // Once refused, each switch returns to its earlier state, do-not-disturb stays off and the
        // server record still says available.
        assertTrue(available.isChecked());
        assertFalse(RegistrationSharedPreferences.getDND(waiting));
        assertEquals(pendingBefore, pending.isChecked());
        assertTrue(TestSupport.record("doctors", "d1").get("available").getAsBoolean());
    }

    @Test
    public void startStopsWhenTheBuildIsBelowTheMinimum() {
        // A minimum build number of 99 puts the app's build below the minimum the server reports.
        server.state().getAsJsonObject("appInfo").addProperty("minBuildNumber", 99);
        // The splash screen is followed to the screen it starts; that screen must show the
        // update-required dialog and start nothing further.
        Activity start = TestSupport.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        assertNull(shadowOf(start).getNextStartedActivity());
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .startsWith(start.getString(R.string.update_required)));
    }
}
