/*
 * The mail-login screen used during first registration: after Auth0 sign-in it adds the
 * credentials to the registration data from its arguments and hands that data to the host
 * activity.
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

import com.auth0.android.result.Credentials;
import com.zennora.dev.R;
import com.zennora.models.FirstTimeLoginDataHolder;

/**
 * After the affiliation was validated, the new patient picks the mail account to sign in with.
 */
public class FirstTimeMailFragment extends MailLoginFragment {

    private Listener firstTimeListener;

    /**
     * The data goes into the arguments under "firstTimeLogin", which is where onAuth0LoginSuccess
     * reads it back.
     */
    public static FirstTimeMailFragment build(FirstTimeLoginDataHolder firstTimeLoginDataHolder) {
        FirstTimeMailFragment fragment = new FirstTimeMailFragment();
        Bundle args = new Bundle();
        args.putParcelable("firstTimeLogin", firstTimeLoginDataHolder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mail_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens after the layout is inflated in onCreateView.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement this Listener, otherwise attaching throws
        // ClassCastException.
        firstTimeListener = (Listener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the detached activity is kept.
        firstTimeListener = null;
    }

    @Override
    protected void onAuth0LoginSuccess(Credentials credentials) {
        // The holder is taken from the arguments, not from a field, and receives the new
        // credentials before it is passed on.
        FirstTimeLoginDataHolder firstTimeLoginDataHolder = getArguments().getParcelable("firstTimeLogin");
        firstTimeLoginDataHolder.setCredentials(credentials);
        // listener is the inherited one, separate from firstTimeListener; the spinner is hidden
        // before control passes to the host.
        listener.hideSpinner();
        firstTimeListener.onAuth0LoginSuccess(firstTimeLoginDataHolder);
    }

    public interface Listener {
        void onAuth0LoginSuccess(FirstTimeLoginDataHolder firstTimeLoginDataHolder);
    }
}
