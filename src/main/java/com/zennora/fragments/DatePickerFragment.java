package com.zennora.fragments;

import android.app.DatePickerDialog;
import android.app.DialogFragment;

@SuppressWarnings("deprecation")
public class DatePickerFragment extends DialogFragment {

    public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener) {
        throw new UnsupportedOperationException("C");
    }
}
