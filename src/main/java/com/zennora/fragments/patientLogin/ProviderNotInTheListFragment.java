/*
 * Gives patients with an unlisted provider two options: a subscription page opened in a browser,
 * or a more-information form that the host activity shows when asked.
 */
package com.zennora.fragments.patientLogin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.zennora.dev.R;

/**
 * For patients whose provider is not listed: ask for it to join, or get more information.
 */
public class ProviderNotInTheListFragment extends Fragment {

    /**
     * The id of the form sent to the host; it is used only by moreInfo.
     */
    private static final String MORE_INFO_FORMULARY_ID = "ff38bdd757334ec3bfd8cd7298cb49b5";

    private Listener listener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_provider_not_in_the_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Listener, or attaching throws ClassCastException.
        listener = (Listener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    void suscribe(View view) {
        // Opens the URL from the string resource with ACTION_VIEW, which an installed browser
        // handles.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.not_in_the_list_suscribe_url))));
    }

    void moreInfo(View view) {
        // The host decides how to show the form for this id.
        listener.onMoreInfoPress(MORE_INFO_FORMULARY_ID);
    }

    public interface Listener {
        void onMoreInfoPress(String formularyID);
    }
}
