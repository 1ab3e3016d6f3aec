package com.zennora.fragments.patientLogin;

import android.view.View;

import androidx.fragment.app.Fragment;

public class ProviderNotInTheListFragment extends Fragment {

    public interface Listener {
        void onMoreInfoPress(String formularyID);
    }

    void suscribe(View view) {
        throw new UnsupportedOperationException("C");
    }

    void moreInfo(View view) {
        throw new UnsupportedOperationException("C");
    }
}
