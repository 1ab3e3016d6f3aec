package com.zennora.fragments;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

public class MedicalOrderFragment extends Fragment {

    EditText medicalOrderText;

    public static Fragment getInstance(String medicalOrder) {
        throw new UnsupportedOperationException("G");
    }
}
