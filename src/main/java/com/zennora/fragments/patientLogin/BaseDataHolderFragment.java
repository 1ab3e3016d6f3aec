package com.zennora.fragments.patientLogin;

import androidx.fragment.app.Fragment;

import com.zennora.models.FirstTimeLoginDataHolder;

public class BaseDataHolderFragment extends Fragment {

    protected FirstTimeLoginDataHolder firstTimeLoginDataHolder;
}
