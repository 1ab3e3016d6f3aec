/*
 * Shows an error message with two choices, test again or exit, and reports the choice through a
 * Callback. setup stores the message and callback, and onCreateView reads both. The message is
 * formatted into the title string, and each button dismisses the dialog before calling its
 * callback method.
 */
package com.zennora.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zennora.dev.R;

public class TestErrorDialog extends DialogFragment {

    private String message;
    private Callback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_test_error, container, true);

        TextView title = rootView.findViewById(R.id.errorMessage);
        // getString substitutes message into the test_dialog_title format resource, so setup must
        // run before the view is created.
        title.setText(getString(R.string.test_dialog_title, message));

        Button testAgain = rootView.findViewById(R.id.test_again);
        Button exit = rootView.findViewById(R.id.exit);

        testAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TestErrorDialog.this.dismiss();
                callback.onTestAgain();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TestErrorDialog.this.dismiss();
                callback.onExit();
            }
        });

        return rootView;
    }

    public interface Callback {
        void onTestAgain();
        void onExit();
    }

    /**
     * Returns this, so setup and show can be chained.
     */
    public TestErrorDialog setup(String message, Callback callback) {
        this.message = message;
        this.callback = callback;
        return this;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss adds the dialog even after the host has saved its state, where
        // commit would throw; such a dialog may not come back after state restoration.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
