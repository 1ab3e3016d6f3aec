/*
 * Shows a title and forwards the two button presses to an optional Listener after closing itself.
 */
package com.zennora.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zennora.dev.R;

import butterknife.ButterKnife;

/**
 * A dialog with a title that offers to try again or cancel.
 */
public class BasicTryAgainDialog extends DialogFragment {

    public interface Listener {
        void onTryAgainPress();

        void onCancelPress();
    }

    TextView txtTitle;
    private Listener listener;
    private String title;

    /**
     * Fragments are re-instantiated through a public no-argument constructor.
     */
    public BasicTryAgainDialog() {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before the view is created, since the title is applied only in onCreateView.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_basic_try_again, container, false);
        ButterKnife.bind(this, view);
        txtTitle.setText(title);
        return view;
    }

    /**
     * The dialog is dismissed first, then the listener is told; with no listener a press only
     * closes it.
     */
    void tryAgainPressed(View view) {
        dismiss();
        if (listener != null) {
            listener.onTryAgainPress();
        }
    }

    void cancelPressed(View view) {
        dismiss();
        if (listener != null) {
            listener.onCancelPress();
        }
    }
}
