package com.zennora.fragments.patientLogin;

import com.auth0.android.result.Credentials;
import com.zennora.models.ProviderLoginInfo;

public class AlreadyHaveAccountMailLoginFragment extends MailLoginFragment {

    public interface Listener {
        void onAlreadyHaveAccountLoginSuccess();

        void onNeedEnterAffiliateNumber(Credentials ladCredentials, ProviderLoginInfo patientProvider);

        void onMailForgotten(String webCentrixID);
    }

    public static AlreadyHaveAccountMailLoginFragment build() {
        throw new UnsupportedOperationException("C");
    }

    @Override
    protected void onAuth0LoginSuccess(Credentials credentials) {
        throw new UnsupportedOperationException("C");
    }
}
