/*
 * Edits one medical order: the starting text comes from the fragment arguments, and after state
 * restore every edit is pushed to the hosting MedicalOrderActivity through saveMedicalOrder.
 */
package com.zennora.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennora.activities.MedicalOrderActivity;
import com.zennora.dev.R;

/**
 * One free-text medical order, a page of MedicalOrderActivity.
 */
public class MedicalOrderFragment extends Fragment {

    /**
     * Argument key for the starting text of the order.
     */
    private static final String MEDICAL_ORDER_KEY = "medicalOrderKey";

    @BindView(R.id.medical_order_edit_text)
    EditText medicalOrderText;

    /**
     * The text goes into the arguments so it is available again when the fragment is recreated.
     */
    public static Fragment getInstance(String medicalOrder) {
        MedicalOrderFragment fragment = new MedicalOrderFragment();
        Bundle args = new Bundle();
        args.putString(MEDICAL_ORDER_KEY, medicalOrder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medical_order, container, false);
        ButterKnife.bind(this, view);
        // No watcher is attached yet, so filling in the text does not trigger a save.
        medicalOrderText.setText(getArguments().getString(MEDICAL_ORDER_KEY));
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // watched only after the page got its text back, so that only what the doctor types is saved
        medicalOrderText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Sends the whole current text after every change, so the host only ever holds the
            // latest version; the host must be a MedicalOrderActivity or the cast fails.
            @Override
            public void afterTextChanged(Editable s) {
                ((MedicalOrderActivity) getActivity()).saveMedicalOrder(s.toString());
            }
        });
    }
}
