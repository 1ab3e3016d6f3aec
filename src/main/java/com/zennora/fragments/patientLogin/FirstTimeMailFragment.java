package com.zennora.fragments.patientLogin;

import com.auth0.android.result.Credentials;
import com.zennora.models.FirstTimeLoginDataHolder;

public class FirstTimeMailFragment extends MailLoginFragment {

    public interface Listener {
        void onAuth0LoginSuccess(FirstTimeLoginDataHolder firstTimeLoginDataHolder);
    }

    public static FirstTimeMailFragment build(FirstTimeLoginDataHolder firstTimeLoginDataHolder) {
        throw new UnsupportedOperationException("C");
    }

    @Override
    protected void onAuth0LoginSuccess(Credentials credentials) {
        throw new UnsupportedOperationException("C");
    }
}
