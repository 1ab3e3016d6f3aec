/*
 * Shows a three-button dialog and reports which button was pressed through a Callback. The caller
 * sets the callback with setCallback before showing. onCreateView inflates the layout and lets
 * ButterKnife fill the three button fields. It then attaches listeners that each dismiss the
 * dialog first and then call exactly one callback method.
 */
package com.zennora.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennora.dev.R;

public class CallAnotherDoctorDialog extends DialogFragment {

    /**
     * Must be set before any button is pressed; with a null callback each click dismisses the
     * dialog and then throws a NullPointerException.
     */
    private Callback callback;

    @BindView(R.id.call_another)
    protected Button callAnother;

    @BindView(R.id.call_same)
    protected Button callSame;

    @BindView(R.id.call_cancel)
    protected Button callCancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_call_another_doctor, container, true);
        // Fills the @BindView button fields from rootView; the listeners attached below need these
        // to be non-null.
        ButterKnife.bind(this, rootView);

        callAnother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallAnotherDoctorDialog.this.dismiss();
                callback.onCallAnother();
            }
        });

        callCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallAnotherDoctorDialog.this.dismiss();
                callback.onCallCancel();
            }
        });

        callSame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallAnotherDoctorDialog.this.dismiss();
                callback.onCallSame();
            }
        });

        return rootView;
    }

    public interface Callback {
        void onCallAnother();
        void onCallCancel();
        void onCallSame();
    }

    /**
     * Returns this, so construction, setCallback and show can be chained in one expression.
     */
    public CallAnotherDoctorDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state, where commit would throw an IllegalStateException; a dialog added that way may
        // not be restored with the host.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
