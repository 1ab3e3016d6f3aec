/*
 * Signs a doctor in with email and password and sets up the session. ButterKnife binds the form
 * views and click handlers. The sign-in handler validates the fields, shows a spinner and asks
 * Auth0Controller to authenticate. A successful login then fetches the current doctor with the
 * returned credentials, and only if that also succeeds does it save the credentials, doctor and
 * login status, register the push token, open the permissions screen and finish. The
 * loginInProcess flag, kept in step with the spinner, blocks repeat attempts while one is running.
 */
package com.zennora.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.result.Credentials;
import com.zennora.dev.R;
import com.zennora.endpoints.DoctorsService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.Doctor;
import com.zennora.models.UserType;
import com.zennora.session.Auth0Controller;
import com.zennora.session.SessionHelper;
import com.zennora.util.ErrorsHelper;
import com.zennora.util.FirebaseTopicSubscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login screen for doctor.
 */
public class DoctorLoginActivity extends LoginActivity {

    /**
     * These fields are assigned by the generated binding when ButterKnife.bind runs, so they are
     * null before that call in onCreate.
     */
    @BindView(R.id.email)
    AutoCompleteTextView emailView;
    @BindView(R.id.password)
    EditText passwordView;
    @BindView(R.id.login_progress)
    View progressView;
    @BindView(R.id.login_form)
    View loginFormView;

    /**
     * Mirrors whether the spinner is showing; attemptLogin returns early while it is true.
     */
    private boolean loginInProcess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_login_screen);

        // Must follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.provider_button)
    public void onProviderButton(View button) {
        // Opens the URL held in the provider_url string resource with whatever app handles
        // ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.provider_url))));
    }

    @OnClick(R.id.forgot_password_button)
    public void onRenewPasswordButton(View button) {
        Intent resetPasswordIntent = new Intent(this, DoctorResetPasswordActivity.class);
        // Forwards the typed email, which may be empty, under the "email" extra.
        resetPasswordIntent.putExtra("email", emailView.getText().toString());
        startActivity(resetPasswordIntent);
    }

    @OnClick(R.id.email_sign_in_button)
    public void onSignInButton(View button) {
        attemptLogin();
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // Ignores taps while a login is running; every failure path below calls
        // showProgress(false), which clears the flag.
        if(loginInProcess) return;
        // Reset errors.
        emailView.setError(null);
        passwordView.setError(null);

        // Store values at the time of the login attempt.
        String email = emailView.getText().toString();
        String password = passwordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            // A too-short password gets focus but no error text; an empty password skips this
            // check entirely.
            focusView = passwordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailView.setError(getString(R.string.error_field_required));
            // Because the email check runs second, the email field takes focus when both fields
            // fail.
            focusView = emailView;
            cancel = true;
        } else if (!isEmailValid(email)) {
            focusView = emailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            // Both result paths switch to the UI thread with runOnUiThread before touching views.
            Auth0Controller.getInstance(this).doctorLogin(email, password, new BaseCallback<Credentials, AuthenticationException>() {
                @Override
                public void onSuccess(Credentials credentials) {
                    onLoginSuccess(credentials);
                }

                @Override
                public void onFailure(AuthenticationException e) {
                    runOnUiThread(() -> {
                        Log.e("DoctorLoginActivity", "login error: " + e.getCode() + " / " + e.getMessage());

                        showProgress(false);
                        // Every authentication failure is shown as an incorrect password, whatever
                        // its error code.
                        passwordView.setError(getString(R.string.error_incorrect_password));
                        passwordView.requestFocus();
                    });
                }
            });
        }
    }

    /**
     * Only checks for an "@" character: "a@" passes and "doctor.example" fails.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /**
     * Needs at least four characters: "abcd" passes, "abc" fails.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 3;
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        // Updated first so the guard in attemptLogin sees the new state at once.
        loginInProcess = show;
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set before and again after the fade. When hidden, the form is INVISIBLE
        // rather than GONE, so it keeps its layout space.
        loginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        loginFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // The spinner, by contrast, is GONE when hidden and fades to alpha 1 when shown.
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }


    /**
     * Looks up the doctor with the fresh credentials on the UI thread; nothing is stored until
     * that lookup succeeds.
     */
    protected void onLoginSuccess(Credentials credentials) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DoctorsService doctorsService =
                        ServiceGenerator.createService(DoctorsService.class,
                                credentials,
                                DoctorLoginActivity.this);
                doctorsService.getCurrent().enqueue(new Callback<Doctor>() {
                    @Override
                    public void onResponse(Call<Doctor> call, Response<Doctor> response) {
                        if(response.isSuccessful()) {
                            // A failed lookup leaves no stored login. On success, credentials go
                            // into both Auth0Controller and SessionHelper before the status is set
                            // to LOGIN and the push token is registered.
                            Auth0Controller.getInstance(DoctorLoginActivity.this).saveCredentials(credentials);
                            SessionHelper.getInstance().saveCredentials(DoctorLoginActivity.this, credentials, UserType.DOCTOR);
                            SessionHelper.getInstance().saveDoctor(DoctorLoginActivity.this, response.body());
                            SessionHelper.getInstance().setSessionStatus(DoctorLoginActivity.this, SessionHelper.SessionStatus.LOGIN);
                            registerFirebaseToken();
                            PermissionsActivity.start(DoctorLoginActivity.this);
                            FirebaseTopicSubscribe.subscribeDoctor(DoctorLoginActivity.this, "DoctorLoginActivity");
                            // Finishing removes the login screen from the back stack once the
                            // permissions screen has been started.
                            finish();
                        } else {
                            Log.d("DoctorLoginActivity", "Failed to retrieve doctor info");
                            // A non-success response hides the spinner, which also clears
                            // loginInProcess so the doctor can try again.
                            showProgress(false);
                            ErrorsHelper.show(DoctorLoginActivity.this, R.string.current_doctor_error);
                        }
                    }

                    @Override
                    public void onFailure(Call<Doctor> call, Throwable t) {
                        runOnUiThread(() -> {
                            // The spinner is hidden before the dialog appears, clearing the
                            // repeat-attempt guard; here onRetry does nothing and dismissing
                            // finishes this activity.
                            showProgress(false);
                            ErrorsHelper.showConnectionErrorDialog(DoctorLoginActivity.this, call, this, new ErrorsHelper.ConnectionErrorDismiss() {
                                @Override
                                public void onRetry() {

                                }

                                @Override
                                public void onDismiss() {
                                    finish();
                                }
                            });
                        });
                    }
                });
            }
        });
    }


}
