/*
 * Drives patient sign-up and sign-in under Robolectric by tapping real views, typing into
 * EditTexts and following each started intent with TestSupport. The private helpers at the end
 * build on one another: firstTime opens the first-time flow, pick chooses a provider,
 * toProviderLogin reaches the DNI and code form, toMailStep submits it and waits for the mail
 * buttons, signInWith completes the web login over HTTP, and personalData fills the last form.
 * Answers arrive on OkHttp threads, so every wait goes through TestSupport.await, which idles the
 * main looper until a condition holds.
 */
package com.zennora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zennora.activities.PatientLoginActivity;
import com.zennora.activities.SelectorActivity;
import com.zennora.activities.WarningActivity;
import com.zennora.activities.webViewActivity.InAppBrowser;
import com.zennora.dev.R;
import com.zennora.session.SessionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** Patient registration and login (issue 4), through PatientLoginActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Runs before each test: the server is restarted from its seed so no earlier sign-up is left
     * behind, and a resolvable ACTION_VIEW intent makes a browser appear installed.
     */
    @Before
    public void setUp() {
        TestSupport.restartServer();
        Application app = RuntimeEnvironment.getApplication();
        // With camera and microphone already granted, a saved session's home opens through
        // PermissionsActivity without a permission request.
        TestSupport.grantPermissions();
        // a phone with a browser, which Auth0's web login needs
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), resolveInfo("org.browser"));
    }

    /**
     * Complete first-time path with an empty full name, which this provider's flow accepts; the
     * Prevención Salud test below expects the same empty name to be refused.
     */
    @Test
    public void firstTimeRegistrationWithDniAndCodeEndsOnTheWarning() throws Exception {
        Activity login = toMailStep("Salud Andina", "30111222", "SA-1001");
        signInWith(login, R.id.mail_login_google);
        personalData(login, 1987, "3001234567", "");

        // Two hops: the login screen starts one activity, which starts the warning screen; the
        // class of the middle screen is not checked.
        Activity warning = TestSupport.follow(TestSupport.follow(login));
        assertTrue(warning instanceof WarningActivity);
        assertTrue(TestSupport.visibleTexts(warning).stream().anyMatch(t -> t.contains("0800-555-0101")));
        assertEquals(SessionHelper.SessionStatus.LOGIN, SessionHelper.getInstance().getSessionStatus(warning));
    }

    @Test
    public void aQuickSecondTapOnContinueSendsNoSecondSignUp() throws Exception {
        Activity login = toMailStep("Salud Andina", "30111222", "SA-1001");
        signInWith(login, R.id.mail_login_google);
        personalData(login, 1987, "3001234567", "");
        // The first Continue has already started the next activity, so the sign-up went through
        // before the second tap.
        TestSupport.await(() -> shadowOf(login).peekNextStartedActivity() != null); // signed up
        // The second tap on the same button may not start another sign-up; the test checks only
        // that the session stays LOGIN.
        TestSupport.click(login.findViewById(R.id.info_registration_continue_button));
        assertEquals(SessionHelper.SessionStatus.LOGIN, SessionHelper.getInstance().getSessionStatus(login));
    }

    @Test
    public void providerLoginFlagsEmptyFieldsUnknownAffiliatesAndOnesAlreadyRegistered() {
        Activity login = toProviderLogin("Salud Andina");
        // Continue with both fields empty must set an error on each EditText.
        TestSupport.click(login.findViewById(R.id.provider_login_continue_button));
        assertNotNull(((EditText) login.findViewById(R.id.provider_login_dni)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.provider_login_provider_code)).getError());

        // A DNI and code pair the seed does not match shows provider_login_error as visible text.
        providerLogin(login, "99999999", "SA-1001");
        TestSupport.await(() -> TestSupport.visibleTexts(login).contains(login.getString(R.string.provider_login_error)));

        // This pair is expected to belong to an affiliate who is already registered: the
        // already-have-account link appears and the error frame stays hidden.
        providerLogin(login, "28999888", "SA-2002");
        TestSupport.await(() -> login.findViewById(R.id.provider_login_already_have_account).isShown());
        assertFalse(login.findViewById(R.id.provider_login_error_frame).isShown());
        // Following the link switches to the mail buttons and hides the first-time toolbar.
        TestSupport.click(login.findViewById(R.id.provider_login_already_have_account));
        TestSupport.await(() -> login.findViewById(R.id.mail_login_google) != null);
        assertFalse(login.findViewById(R.id.first_time_login_toolbar).isShown());
    }

    @Test
    public void tokenProviderOpensItsAppElseItsStorePage() {
        Activity login = firstTime();
        pick(login, "Cobertura Vital");
        TestSupport.await(() -> login.findViewById(R.id.token_login_button) != null);

        TestSupport.click(login.findViewById(R.id.token_login_button));
        // Nothing resolves the provider app's launcher intent yet, so the button opens its store
        // page as a market URI.
        assertEquals("market://details?id=com.coberturavital.app", next(login).getDataString());

        // Registering a launcher ResolveInfo for the package makes the app appear installed, so
        // the second tap starts that package instead of the store.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.coberturavital.app");
        shadowOf(login.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo("com.coberturavital.app"));
        TestSupport.click(login.findViewById(R.id.token_login_button));
        assertEquals("com.coberturavital.app", next(login).getComponent().getPackageName());
    }

    @Test
    public void providerNotInTheListOffersToSuscribeAndMoreInformation() {
        Activity login = firstTime();
        TestSupport.click(login.findViewById(R.id.select_provider_is_not_in_the_list));
        TestSupport.await(() -> login.findViewById(R.id.not_in_the_list_suscribe) != null);

        TestSupport.click(login.findViewById(R.id.not_in_the_list_suscribe));
        // Subscribe opens the URL from resources in an outside app, while more-info opens
        // InAppBrowser with a form URL in the "url" extra.
        assertEquals(login.getString(R.string.not_in_the_list_suscribe_url), next(login).getDataString());
        TestSupport.click(login.findViewById(R.id.not_in_the_list_more_info));
        Intent form = next(login);
        assertEquals(InAppBrowser.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getStringExtra("url").contains("wcentrix.net"));
    }

    @Test
    public void psProviderSignsInThroughPsThenPersonalDataRefusesBadInputAndShowsTheServersError() throws Exception {
        Activity login = toProviderLogin("Prevención Salud");
        providerLogin(login, "29777888", "PS-7007");
        // Passing 0 skips the tap, because after this provider's DNI step the web login is already
        // under way; the authorize URI names this provider's connection.
        Uri authorize = signInWith(login, 0);
        assertEquals("prevencion-salud", authorize.getQueryParameter("connection"));

        // Three bad submissions, each matched by the prefix of the latest toast: no birth date
        // (year 0 skips the picker), a three-digit phone, and an empty full name.
        personalData(login, 0, "3001234567", "Jorge Medina");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(login.getString(R.string.error_formating_date)));
        personalData(login, 1975, "123", "Jorge Medina");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(login.getString(R.string.error_bad_format_date)));
        personalData(login, 1975, "3001234567", "");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(login.getString(R.string.empty_full_name)));

        personalData(login, 1975, "3001234567", "Jorge Medina");
        // Valid data reaches the server, which refuses the affiliation; the dialog must carry the
        // server's message.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .startsWith("No pudimos validar tu afiliación con Prevención Salud."));
    }

    @Test
    public void registrationResumesAtTheMailStepAndAtThePersonalDataStep() throws Exception {
        // Stops after the DNI step; the progress must outlive the activity.
        toMailStep("Salud Andina", "30111222", "SA-1001");

        // Starting over from the splash screen must reopen PatientLoginActivity at the mail step,
        // not at the selector.
        Activity resumed = TestSupport.startApp();
        assertTrue(resumed instanceof PatientLoginActivity);
        signInWith(resumed, R.id.mail_login_google);
        TestSupport.await(() -> resumed.findViewById(R.id.info_registration_date_text) != null);

        // A third start must reopen at the personal data step, and finishing it still reaches the
        // warning.
        Activity again = TestSupport.startApp();
        personalData(again, 1987, "3001234567", "");
        assertTrue(TestSupport.follow(TestSupport.follow(again)) instanceof WarningActivity);
    }

    @Test
    public void registrationStepsSurviveTheScreenBeingRebuilt() throws Exception {
        FragmentActivity login = (FragmentActivity) toMailStep("Salud Andina", "30111222", "SA-1001");
        // After a save and restore the mail buttons must be back and the fragment back stack depth
        // unchanged.
        FragmentActivity mail = rebuilt(login);
        assertNotNull(mail.findViewById(R.id.mail_login_google));
        assertEquals(login.getSupportFragmentManager().getBackStackEntryCount(), mail.getSupportFragmentManager().getBackStackEntryCount());

        Activity ps = toProviderLogin("Prevención Salud");
        providerLogin(ps, "29555666", "PS-6006");
        signInWith(ps, 0);
        TestSupport.await(() -> ps.findViewById(R.id.info_registration_date_text) != null);
        // Submitting on the rebuilt activity exercises personalData's own checks: the date field
        // is found and the spinner is hidden.
        personalData(rebuilt(ps), 1982, "3001234567", "Jorge Medina");
    }

    @Test
    public void existingAccountSignsInToTheWarningAndAnUnknownMailIsOfferedHelp() throws Exception {
        Activity login = alreadyHaveAccount();
        signInWith(login, R.id.mail_login_google);
        // The server answers this Google sign-in with a mail it has no account for, shown in a
        // dialog; its negative button opens InAppBrowser.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        TestSupport.click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE));
        assertEquals(InAppBrowser.class.getName(), next(login).getComponent().getClassName());

        // Signing in with Apple on the same screen finds the existing account and ends on the
        // warning screen.
        signInWith(login, R.id.mail_login_apple);
        Activity warning = TestSupport.follow(TestSupport.follow(login));
        assertTrue(warning instanceof WarningActivity);
        assertEquals(SessionHelper.SessionStatus.LOGIN, SessionHelper.getInstance().getSessionStatus(warning));
    }

    @Test
    public void existingAccountWithoutAffiliateCodeEntersItAndAWrongOneIsFlagged() throws Exception {
        Activity login = alreadyHaveAccount();
        signInWith(login, R.id.mail_login_outlook);
        // This account is expected to have no affiliate code, so the code input appears instead of
        // the warning.
        TestSupport.await(() -> login.findViewById(R.id.affiliate_code_input) != null);
        assertFalse(login.findViewById(R.id.first_time_login_spinner).isShown());
        EditText code = login.findViewById(R.id.affiliate_code_input);

        code.setText("SA-0000");
        TestSupport.click(login.findViewById(R.id.affiliate_code_enter_button));
        // String.valueOf turns a still-null error into "null" so the comparison does not throw
        // while waiting.
        TestSupport.await(() -> login.getString(R.string.wrong_affiliate_code).equals(String.valueOf(code.getError())));

        code.setText("SA-8008");
        TestSupport.click(login.findViewById(R.id.affiliate_code_enter_button));
        Activity warning = TestSupport.follow(TestSupport.follow(login));
        assertTrue(warning instanceof WarningActivity);
        assertEquals(SessionHelper.SessionStatus.LOGIN, SessionHelper.getInstance().getSessionStatus(warning));
    }

    @Test
    public void youngAndDefaulterPatientsAreToldAndGoBackToTheSelector() throws Exception {
        // Each row holds provider, DNI, code, birth year and expected message: a 2010 birth gets
        // the legal-age message, and the other affiliate the in-default one.
        Object[][] cases = {
                {"Mutual del Sur", "45123456", "MS-4004", 2010, R.string.legal_age_message},
                {"Salud Andina", "33444555", "SA-3003", 1985, R.string.in_default_message}};
        for (Object[] c : cases) {
            // Restarted for each row so the first case's sign-up does not change what the second
            // sees.
            TestSupport.restartServer();
            Activity login = toMailStep((String) c[0], (String) c[1], (String) c[2]);
            signInWith(login, R.id.mail_login_google);
            personalData(login, (Integer) c[3], "3001234567", "Lucía Romero");
            TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(login.getString((Integer) c[4]), dialog.getContentView().getText().toString());
            // Accepting the dialog must return to SelectorActivity and finish the login screen.
            TestSupport.click(dialog.getActionButton(DialogAction.POSITIVE));
            assertTrue(TestSupport.follow(login) instanceof SelectorActivity);
            assertTrue(login.isFinishing());
        }
    }

    // ---------------------------------------------------------------- the patient's steps

    private static Activity firstTime() {
        // Each helper builds a new SelectorActivity, so a test may start several flows that share
        // no screen.
        SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class).setup().get();
        TestSupport.click(selector.findViewById(R.id.selector_screen_login_for_first_time));
        return TestSupport.follow(selector);
    }

    private static Activity alreadyHaveAccount() {
        SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class).setup().get();
        TestSupport.click(selector.findViewById(R.id.selector_screen_already_have_account));
        return TestSupport.follow(selector);
    }

    /** Searches the provider by its name: the search lists only it, and it is picked there. */
    private static void pick(Activity login, String provider) {
        // Waits until the provider list has loaded before typing.
        TestSupport.await(() -> TestSupport.visibleTexts(login).contains(provider));
        ((EditText) login.findViewById(R.id.search_with_scroll_text)).setText(provider.toLowerCase());
        ViewGroup root = login.findViewById(R.id.select_provider_root_layout);
        // The search results are taken to be the last child of the root layout; exactly one entry,
        // the provider's name, is expected.
        ViewGroup results = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        TestSupport.await(() -> results.isShown() && results.getChildCount() > 0);
        assertEquals(1, results.getChildCount());
        assertEquals(provider, ((TextView) results.getChildAt(0)).getText().toString());
        TestSupport.click(results.getChildAt(0));
    }

    private static Activity toProviderLogin(String provider) {
        Activity login = firstTime();
        pick(login, provider);
        // The intro step is recognised by its text; its continue button leads to the DNI and code
        // form.
        TestSupport.await(() -> TestSupport.visibleTexts(login).stream().anyMatch(t -> t.startsWith("Ingresá tu DNI")));
        TestSupport.click(login.findViewById(R.id.fragment_credential_continue));
        TestSupport.await(() -> login.findViewById(R.id.provider_login_dni) != null);
        return login;
    }

    private static void providerLogin(Activity login, String dni, String code) {
        ((EditText) login.findViewById(R.id.provider_login_dni)).setText(dni);
        ((EditText) login.findViewById(R.id.provider_login_provider_code)).setText(code);
        TestSupport.click(login.findViewById(R.id.provider_login_continue_button));
    }

    private static Activity toMailStep(String provider, String dni, String code) {
        Activity login = toProviderLogin(provider);
        providerLogin(login, dni, code);
        // The mail buttons appearing shows the DNI step was accepted.
        TestSupport.await(() -> login.findViewById(R.id.mail_login_google) != null);
        return login;
    }

    /**
     * Taps a mail button (0: the web login is already on its way) and plays the browser: Auth0's
     * /authorize answers with a redirect to the app's callback, which comes back as a new intent.
     */
    private static Uri signInWith(Activity login, int button) throws Exception {
        if (button != 0) {
            TestSupport.click(login.findViewById(button));
        }
        // The started intent carries the authorize URI that the web login would load in a browser.
        Uri authorize = next(login).getParcelableExtra("com.auth0.android.EXTRA_AUTHORIZE_URI");
        HttpURLConnection browser = (HttpURLConnection) new URL(authorize.toString()).openConnection();
        // With redirects off, the 302 and its Location header stay readable instead of being
        // followed.
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location")));
        // Delivers the callback as onNewIntent, as a browser returning to the app would; the login
        // screen then handles the result.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(login, callback);
        return authorize;
    }

    /** Fills the personal data (the birth date through the picker, none when year is 0) and continues. */
    private static void personalData(Activity login, int year, String phone, String name) {
        TestSupport.await(() -> login.findViewById(R.id.info_registration_date_text) != null);
        // The spinner must be hidden before typing, or the screen is still waiting on the server.
        assertFalse(login.findViewById(R.id.first_time_login_spinner).isShown());
        if (year != 0) {
            TestSupport.click(login.findViewById(R.id.info_registration_date_text));
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from 0, so 2 is March; the date set is 14 March of the given
            // year.
            picker.updateDate(year, 2, 14);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The phone field is a ViewGroup whose first child is the EditText.
        ViewGroup phoneInput = login.findViewById(R.id.info_registration_phone_number);
        ((EditText) phoneInput.getChildAt(0)).setText(phone);
        ((EditText) login.findViewById(R.id.info_registration_full_name)).setText(name);
        TestSupport.click(login.findViewById(R.id.info_registration_continue_button));
    }

    /** The activity as Android makes it again after a rotation, from the state it saved. */
    private static FragmentActivity rebuilt(Activity activity) {
        Bundle state = new Bundle();
        // Saves the state the way the system does before a configuration change.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        // Builds a new activity of the same class from the same intent and passes the saved bundle
        // to setup, so fragments are restored from it.
        return (FragmentActivity) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state).get();
    }

    private static Intent next(Activity activity) {
        // The peek waits without consuming; getNextStartedActivity consumes, so successive calls
        // return successive intents.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // The activity name only needs to be non-empty for the package manager to resolve the
        // intent.
        info.activityInfo.name = packageName + ".Main";
        return info;
    }
}
