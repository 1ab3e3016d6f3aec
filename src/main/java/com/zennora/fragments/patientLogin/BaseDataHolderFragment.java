package com.zennora.fragments.patientLogin;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennora.models.FirstTimeLoginDataHolder;

/**
 * A step of the first time login: it holds the registration data handed on in the
 * "firstTimeLogin" argument, and keeps it (with what the step added) across recreation.
 */
public class BaseDataHolderFragment extends Fragment {

    private static final String HOLDER_KEY = "firstTimeLogin";

    protected FirstTimeLoginDataHolder firstTimeLoginDataHolder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            firstTimeLoginDataHolder = savedInstanceState.getParcelable(HOLDER_KEY);
        }
        if (firstTimeLoginDataHolder == null && getArguments() != null) {
            firstTimeLoginDataHolder = getArguments().getParcelable(HOLDER_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(HOLDER_KEY, firstTimeLoginDataHolder);
    }
}
