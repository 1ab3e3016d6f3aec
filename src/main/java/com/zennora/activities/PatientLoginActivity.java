/*
 * Hosts the patient sign-in and registration screens as fragments swapped in one container, and
 * acts as the listener for each of them. A launch extra picks the first screen: provider selection
 * for first-time users, the mail login for existing accounts, or a resumed registration step read
 * from preferences together with a parcelled data holder. Fragment callbacks push the next screen
 * onto the back stack, so back walks through earlier steps. The data holder moves from screen to
 * screen and is kept in a field once a login succeeds. The current registration step is written to
 * preferences as the flow advances and cleared by the no-argument login success or when returning
 * to the selector.
 */
package com.zennora.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;
import com.zennora.activities.webViewActivity.InAppBrowser;
import com.zennora.dev.R;
import com.zennora.fragments.AffiliateCodeFragment;
import com.zennora.fragments.DatePickerFragment;
import com.zennora.fragments.patientLogin.AlreadyHaveAccountMailLoginFragment;
import com.zennora.fragments.patientLogin.CredentialFragment;
import com.zennora.fragments.patientLogin.FirstTimeMailFragment;
import com.zennora.fragments.patientLogin.PersonalInfoRegistrationFragment;
import com.zennora.fragments.patientLogin.ProviderLoginFragment;
import com.zennora.fragments.patientLogin.ProviderNotInTheListFragment;
import com.zennora.fragments.patientLogin.SelectProviderFragment;
import com.zennora.fragments.patientLogin.TokenLoginFragment;
import com.zennora.models.FirstTimeLoginDataHolder;
import com.zennora.models.Patient;
import com.zennora.models.ProviderLoginInfo;
import com.zennora.models.UserType;
import com.zennora.session.Auth0Controller;
import com.zennora.session.SessionHelper;
import com.zennora.util.ErrorsHelper;
import com.zennora.util.RegistrationController;
import com.zennora.util.SharedPreferences.RegistrationSharedPreferences;
import com.zennora.views.LadToolbar;

import java.util.List;

public class PatientLoginActivity extends AppCompatActivity implements SelectProviderFragment.Listener, LadToolbar.Listener, CredentialFragment.Listener, ProviderLoginFragment.Listener, FirstTimeMailFragment.Listener, PersonalInfoRegistrationFragment.Listener, AlreadyHaveAccountMailLoginFragment.Listener, TokenLoginFragment.Listener, ProviderNotInTheListFragment.Listener, AffiliateCodeFragment.Listener {
    private final String TAG = "patientLoginActivity";
    @BindView(R.id.first_time_login_spinner)
    FrameLayout progressbar;
    @BindView(R.id.first_time_login_toolbar)
    LadToolbar toolbar;
    /**
     * Used as an intent extra and as a saved-state key; RESUME_REGISTRATION_KEY holds the
     * parcelled data holder in both places.
     */
    private static final String FIRST_TIME_KEY = "firstTimeKey";
    private static final String RESUME_REGISTRATION_KEY = "resume_registration_key";
    /**
     * Registration data carried across steps. It is null until a provider login succeeds, or until
     * a resumed registration or saved state supplies it, and it is saved and restored with
     * instance state.
     */
    private FirstTimeLoginDataHolder firstTimeLoginDataHolder;
    /**
     * Kept so onSaveInstanceState can store this exact fragment instance; it is set only in
     * onLoginSuccess with a holder.
     */
    private FirstTimeMailFragment firstTimeMailFragment;

    /**
     * Starts on provider selection.
     */
    public static void startFromFirstTime(Context mContext) {
        Intent intent = new Intent(mContext, PatientLoginActivity.class);
        intent.putExtra(FIRST_TIME_KEY, true);
        mContext.startActivity(intent);
    }

    /**
     * With FIRST_TIME_KEY false, onCreate opens the mail login with the toolbar hidden.
     */
    public static void startAlreadyHavingAccount(Context mContext) {
        Intent intent = new Intent(mContext, PatientLoginActivity.class);
        intent.putExtra(FIRST_TIME_KEY, false);
        mContext.startActivity(intent);
    }

    /**
     * The holder extra takes precedence over FIRST_TIME_KEY in onCreate, and the screen to show
     * comes from the step stored in RegistrationSharedPreferences.
     */
    public static void resumeRegistration(Context mContext, FirstTimeLoginDataHolder status) {
        Intent intent = new Intent(mContext, PatientLoginActivity.class);
        intent.putExtra(RESUME_REGISTRATION_KEY, status);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first_time_login);
        ButterKnife.bind(this);

        toolbar.setListener(this);
        toolbar.hideBackButton();

        // Saved state is read first so a recreated activity keeps its holder and its saved mail
        // fragment; the intent extras fill in the holder only when saved state had none.
        Fragment currentFragmentToDraw = null;
        if (savedInstanceState != null) {
            firstTimeLoginDataHolder = savedInstanceState.getParcelable(RESUME_REGISTRATION_KEY);
            currentFragmentToDraw = getSupportFragmentManager().getFragment(savedInstanceState, "FirstTimeMailFragment");
        }

        Bundle extras = getIntent().getExtras();
        if (firstTimeLoginDataHolder == null && extras != null) {
            firstTimeLoginDataHolder = extras.getParcelable(RESUME_REGISTRATION_KEY);
        }

        String currentFragmentTag;

        if (firstTimeLoginDataHolder != null) {
            // Credentials are refreshed from the session store on every resume.
            firstTimeLoginDataHolder.setCredentials(SessionHelper.getInstance().getCredentials(PatientLoginActivity.this));
            toolbar.setLogo(firstTimeLoginDataHolder.getProviderLoginInfo().getImageHeader());
            // the stored registration step doubles as the back stack tag
            currentFragmentTag = RegistrationSharedPreferences.getTag(getBaseContext());
            // The tag must match the string given to saveStatus exactly, for example
            // "PersonalInfoRegistrtionFragment" as spelled there. A mail fragment restored from
            // saved state is reused instead of being built again.
            if (currentFragmentTag.equals("FirstTimeMailFragment") && currentFragmentToDraw == null) {
                currentFragmentToDraw = FirstTimeMailFragment.build(firstTimeLoginDataHolder);
            } else if (currentFragmentTag.equals("PersonalInfoRegistrtionFragment")) {
                currentFragmentToDraw = PersonalInfoRegistrationFragment.build(firstTimeLoginDataHolder);
            }
        } else if (extras != null && extras.getBoolean(FIRST_TIME_KEY)) {
            currentFragmentToDraw = SelectProviderFragment.build();
            currentFragmentTag = "selectProviderFragment";
        } else {
            // The mail login runs without the toolbar; onBackPressed shows it again when
            // ProviderLoginFragment is back on top.
            toolbar.setVisibility(View.GONE);
            currentFragmentToDraw = AlreadyHaveAccountMailLoginFragment.build();
            currentFragmentTag = "AlreadyHaveAccountMailLogin";
        }

        // a recreated activity gets its fragments and back stack back from the saved state
        if (savedInstanceState == null) {
            changeFragment(currentFragmentToDraw, currentFragmentTag);
        }
    }

    /**
     * Replaces the container content without animation and records the step on the back stack
     * under fragmentName, so back restores the previous screen.
     */
    private void changeFragment(Fragment newScreen, String fragmentName) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.first_time_login_frame_layout, newScreen)
                .addToBackStack(fragmentName)
                .commit();
    }

    /**
     * Does the same replace-and-push as changeFragment with a right-to-left slide. The animations
     * are set before replace, so they apply to it.
     */
    private void changeFragmentWithAnimation(Fragment newScreen, String fragmentName) {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left).addToBackStack(fragmentName)
                .replace(R.id.first_time_login_frame_layout, newScreen).commit();
    }

    /**
     * Adds on top instead of replacing, so the screen below stays in the container and reappears
     * when this entry is popped. The new screen slides up from the bottom.
     */
    private void addFragment(Fragment newScreen, String fragmentName) {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.stay_quiet).addToBackStack(fragmentName)
                .add(R.id.first_time_login_frame_layout, newScreen).commit();
    }

    /**
     * super pops the top back stack entry, and the count is checked after that pop. Example: on
     * the first screen the count goes from 1 to 0, so the activity finishes instead of showing an
     * empty container. If ProviderLoginFragment is on top again, the toolbar hidden by the mail
     * login comes back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else if (fragments.get(fragments.size() - 1) instanceof ProviderLoginFragment) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Passes the browser redirect to WebAuthProvider so the pending AuthCallback in
        // openPSLogin receives its result.
        WebAuthProvider.resume(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The holder and the mail fragment are stored only while a registration is in progress.
        // putFragment needs the fragment to be held by the manager, which
        // executePendingTransactions in onLoginSuccess arranges as soon as the fragment is
        // created.
        if (firstTimeLoginDataHolder != null) {
            outState.putParcelable(RESUME_REGISTRATION_KEY, firstTimeLoginDataHolder);
            if (firstTimeMailFragment != null) {
                getSupportFragmentManager().putFragment(outState, "FirstTimeMailFragment", firstTimeMailFragment);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reassigns the holder already read in onCreate, since this runs after onCreate.
        firstTimeLoginDataHolder = savedInstanceState.getParcelable(RESUME_REGISTRATION_KEY);
    }

    /**
     * Shows the back button and the chosen provider's header logo before the provider's first
     * screen slides in.
     */
    private void startProviderFlow(FirstTimeLoginDataHolder firstTimeLoginDataHolder, Fragment fragment, String tag) {
        toolbar.showBackButton();
        toolbar.setLogo(firstTimeLoginDataHolder.getProviderLoginInfo().getImageHeader());
        changeFragmentWithAnimation(fragment, tag);
    }

    @Override
    public void hideSpinner() {
        // Posted to the UI thread so fragments can call these methods from any thread.
        runOnUiThread(() -> {
            progressbar.setVisibility(View.GONE);
        });
    }

    @Override
    public void showSpinner() {
        runOnUiThread(() -> {
            progressbar.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onSelectedProvider(FirstTimeLoginDataHolder firstTimeLoginDataHolder) {
        startProviderFlow(firstTimeLoginDataHolder, CredentialFragment.build(firstTimeLoginDataHolder), "CredentialFragment");
    }

    @Override
    public void onSelectedTokenProvider(FirstTimeLoginDataHolder firstTimeLoginDataHolder) {
        startProviderFlow(firstTimeLoginDataHolder, TokenLoginFragment.build(firstTimeLoginDataHolder), "TokenLoginFragment");
    }

    @Override
    public void onProviderIsNotInTheList() {
        toolbar.showBackButton();
        changeFragmentWithAnimation(new ProviderNotInTheListFragment(), "ProviderNotInTheListFragment");
    }

    @Override
    public void setWindowSoftInputMode() {
        getWindow().setSoftInputMode(512);
    }

    @Override
    public void setWindowAdjustPan() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void toolbarBackPressed() {
        // The toolbar back button uses the same pop-or-finish logic as the system back key.
        onBackPressed();
    }

    @Override
    public void onMoreInfoPress(String formularyID) {
        openWebCentrixFormulary(formularyID);
    }

    @Override
    public void onContinueButtonPressed(FirstTimeLoginDataHolder firstTimeLoginDataHolder) {
        changeFragmentWithAnimation(ProviderLoginFragment.build(firstTimeLoginDataHolder), "ProviderLoginFragment");
    }

    @Override
    public void onLoginSuccess(FirstTimeLoginDataHolder firstTimeLoginDataHolder) {
        ProviderLoginInfo provider = firstTimeLoginDataHolder.getProviderLoginInfo();
        // Providers flagged isPs first sign in through the Auth0 web flow. Other providers go
        // straight to the mail step, which is saved as the resume point.
        if (provider.isPs()) {
            openPSLogin(firstTimeLoginDataHolder);
        } else {
            this.firstTimeLoginDataHolder = firstTimeLoginDataHolder;
            RegistrationSharedPreferences.saveStatus(getBaseContext(), firstTimeLoginDataHolder, "FirstTimeMailFragment");
            firstTimeMailFragment = FirstTimeMailFragment.build(firstTimeLoginDataHolder);
            changeFragmentWithAnimation(firstTimeMailFragment, "FirstTimeMailFragment");
            // Commits the transaction at once so firstTimeMailFragment is attached before any
            // onSaveInstanceState calls putFragment on it.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    private void openWebCentrixFormulary(String formularyID) {
        // The form ID is appended as the last query parameter of the form address opened in the
        // in-app browser.
        InAppBrowser.start(this, "https://wcentrix.net/app/form_web.html?accountID=YOUR_ACCOUNT_ID&wcboxID=" + formularyID, "https://www.clinic-app.example/form_success.html", true);
    }

    private void openPSLogin(FirstTimeLoginDataHolder firstTimeLoginDataHolder) {
        // On success the credentials are added to the holder, and the personal-info step is saved
        // as the resume point before that screen is shown. An AuthenticationException shows an
        // error message on the UI thread, while a failure that carries a Dialog shows that dialog
        // directly.
        Auth0Controller.getInstance(this).psLogin(this, new AuthCallback() {
            @Override
            public void onFailure(@NonNull Dialog dialog) {
                dialog.show();
            }

            @Override
            public void onFailure(@NonNull AuthenticationException error) {
                runOnUiThread(() -> ErrorsHelper.show(PatientLoginActivity.this, R.string.error_try_again));
            }

            @Override
            public void onSuccess(@NonNull Credentials credentials) {
                PatientLoginActivity.this.firstTimeLoginDataHolder = firstTimeLoginDataHolder;
                firstTimeLoginDataHolder.setCredentials(credentials);
                RegistrationSharedPreferences.saveStatus(getBaseContext(), firstTimeLoginDataHolder, "PersonalInfoRegistrtionFragment");
                changeFragmentWithAnimation(PersonalInfoRegistrationFragment.build(firstTimeLoginDataHolder), "PersonalInfoRegistrtionFragment");
            }
        });
    }

    @Override
    public void onAlreadyHasAccount() {
        // The mail login runs without the toolbar; onBackPressed restores it when
        // ProviderLoginFragment is on top again.
        changeFragmentWithAnimation(AlreadyHaveAccountMailLoginFragment.build(), "AlreadyHaveAccountMailLogin");
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onCantSignIn(String webCentrixID) {
        openWebCentrixFormulary(webCentrixID);
    }

    @Override
    public void onAuth0LoginSuccess(FirstTimeLoginDataHolder firstTimeLoginDataHolder) {
        // Uses the same resume point and screen as the success path of openPSLogin.
        this.firstTimeLoginDataHolder = firstTimeLoginDataHolder;
        RegistrationSharedPreferences.saveStatus(getBaseContext(), firstTimeLoginDataHolder, "PersonalInfoRegistrtionFragment");
        changeFragmentWithAnimation(PersonalInfoRegistrationFragment.build(firstTimeLoginDataHolder), "PersonalInfoRegistrtionFragment");
    }

    @Override
    public void onDatePicked(DatePickerDialog.OnDateSetListener datePickerListener) {
        // Passes the picked date unchanged to the caller's listener. The picker is shown through
        // the platform fragment manager, not the support one.
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                datePickerListener.onDateSet(view, year, month, day);
            }
        });

        newFragment.show(getFragmentManager(), "datePicker");
    }

    @Override
    public void onLoginSuccess() {
        // Finishes registration, so the stored registration step is dropped before moving on.
        RegistrationSharedPreferences.deleteStatus(getBaseContext());
        loginSuccess();
    }

    @Override
    public void onAlreadyHaveAccountLoginSuccess() {
        // A login with an existing account leaves the stored registration status untouched.
        loginSuccess();
    }

    @Override
    public void onMailForgotten(String webCentrixID) {
        openWebCentrixFormulary(webCentrixID);
    }

    @Override
    public void onNeedEnterAffiliateNumber(Credentials ladCredentials, ProviderLoginInfo patientProvider) {

        // Credentials are stored in the session and in the Auth0 controller before the affiliate
        // screen is added, because onSuccessfullAffiliateCode reads them back from SessionHelper.
        SessionHelper.getInstance().saveCredentials(this, ladCredentials, UserType.PATIENT);
        Auth0Controller.getInstance(this).saveCredentials(ladCredentials);
        addFragment(AffiliateCodeFragment.build(patientProvider), "UpdateAffiliate_TAG");
    }

    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    public void goBackToSelector() {
        // Clears any stored registration step, then replaces this activity with the selector.
        RegistrationSharedPreferences.deleteStatus(getBaseContext());
        SelectorActivity.start(this);
        finish();
    }

    @Override
    public void onSuccessfullAffiliateCode(Patient patient) {
        // Saves the patient with the session credentials stored by onNeedEnterAffiliateNumber,
        // then continues as an existing-account login.
        RegistrationController.saveData(this, SessionHelper.getInstance().getCredentials(this), patient);
        onAlreadyHaveAccountLoginSuccess();
    }

    /**
     * Shared exit of both login-success callbacks; this activity is not finished here.
     */
    private void loginSuccess() {
        PermissionsActivity.start(this);
    }
}
