/*
 * Completes a patient's mail sign-in once onAuth0LoginSuccess delivers credentials, by asking the
 * API for the patient behind them. A 404 reports the attempt and offers the mail-forgotten help. A
 * patient with an affiliate code is saved, and the host is told of the success. Without a code,
 * the provider info is fetched and handed to the host along with the credentials. The host
 * activity must implement Listener, and the login and provider callbacks stop early once the
 * fragment is detached.
 */
package com.zennora.fragments.patientLogin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.auth0.android.jwt.JWT;
import com.auth0.android.result.Credentials;
import com.zennora.dev.R;
import com.zennora.endpoints.PatientsService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.LoginAttempt;
import com.zennora.models.Patient;
import com.zennora.models.ProviderLoginInfo;
import com.zennora.util.ErrorsHelper;
import com.zennora.util.RegistrationController;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs an existing patient in with their mail account. A patient who still lacks an affiliate
 * code is handed on to enter it.
 */
public class AlreadyHaveAccountMailLoginFragment extends MailLoginFragment {

    /**
     * Identifier handed to the host when the patient picks the mail-forgotten action.
     */
    private static final String MAIL_FORGOTTEN_FORMULARY_ID = "ff38bdd757334ec3bfd8cd7298cb49b5";

    /**
     * The host activity, cast in onAttach and cleared in onDetach; null means a response arrived
     * too late to act on.
     */
    private Listener accountListener;

    public static AlreadyHaveAccountMailLoginFragment build() {
        return new AlreadyHaveAccountMailLoginFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mail_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Listener fails here with a ClassCastException.
        accountListener = (Listener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        accountListener = null;
    }

    /**
     * endLogin is deferred when an affiliate code is needed, so the spinner stays up until
     * askAffiliateCode's answer.
     */
    @Override
    protected void onAuth0LoginSuccess(Credentials credentials) {
        PatientsService patients = ServiceGenerator.createService(PatientsService.class, credentials, getContext());
        patients.login().enqueue(new Callback<Patient>() {
            @Override
            public void onResponse(Call<Patient> call, Response<Patient> response) {
                if (accountListener == null)
                    return;
                if (!response.isSuccessful()) {
                    endLogin();
                    // A 404 means no patient exists for this account; other error statuses get a
                    // short retry message.
                    if (response.code() == 404)
                        onNoAccount(patients, credentials);
                    else
                        ErrorsHelper.showShort(getContext(), R.string.error_try_again);
                    return;
                }
                Patient patient = response.body();
                // Null and empty codes are treated alike.
                if (patient.getAffiliateCode() == null || patient.getAffiliateCode().isEmpty()) {
                    askAffiliateCode(patients, credentials);
                } else {
                    endLogin();
                    // Saves the credentials and patient before notifying the host.
                    RegistrationController.saveData(getContext(), credentials, patient);
                    accountListener.onAlreadyHaveAccountLoginSuccess();
                }
            }

            @Override
            public void onFailure(Call<Patient> call, Throwable t) {
                if (accountListener == null)
                    return;
                endLogin();
                ErrorsHelper.showConnectionErrorDialog(getContext(), call, this, null);
            }
        });
    }

    /**
     * Fetches the patient's provider and passes it, with the credentials, to the host for the
     * affiliate number entry; every outcome ends the login state first.
     */
    private void askAffiliateCode(PatientsService patients, Credentials credentials) {
        patients.getProvider().enqueue(new Callback<ProviderLoginInfo>() {
            @Override
            public void onResponse(Call<ProviderLoginInfo> call, Response<ProviderLoginInfo> response) {
                if (accountListener == null)
                    return;
                endLogin();
                if (response.isSuccessful())
                    accountListener.onNeedEnterAffiliateNumber(credentials, response.body());
                else
                    ErrorsHelper.showShort(getContext(), R.string.error_try_again);
            }

            @Override
            public void onFailure(Call<ProviderLoginInfo> call, Throwable t) {
                if (accountListener == null)
                    return;
                endLogin();
                ErrorsHelper.showConnectionErrorDialog(getContext(), call, this, null);
            }
        });
    }

    /**
     * No patient has this mail: the attempt is reported and the patient may ask for help.
     */
    private void onNoAccount(PatientsService patients, Credentials credentials) {
        // Reads the email claim from the ID token. The report is fire-and-forget, and the dialog
        // does not wait for it.
        String email = new JWT(credentials.getIdToken()).getClaim("email").asString();
        patients.reportLoginAttempt(new LoginAttempt(email)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
        new MaterialDialog.Builder(getContext())
                .title(R.string.dialog_generic_title)
                .content(getString(R.string.no_account_with_mail, email))
                .positiveText(R.string.dialog_ok)
                .negativeText(R.string.mail_forgotten)
                .onNegative((dialog, which) -> {
                    if (accountListener != null)
                        accountListener.onMailForgotten(MAIL_FORGOTTEN_FORMULARY_ID);
                })
                .show();
    }

    private void endLogin() {
        // Hides the host's spinner and clears loginPressed.
        listener.hideSpinner();
        loginPressed = false;
    }

    /**
     * Implemented by the host activity; each method leads from this screen to a next step.
     */
    public interface Listener {
        void onAlreadyHaveAccountLoginSuccess();

        void onNeedEnterAffiliateNumber(Credentials ladCredentials, ProviderLoginInfo patientProvider);

        void onMailForgotten(String webCentrixID);
    }
}
