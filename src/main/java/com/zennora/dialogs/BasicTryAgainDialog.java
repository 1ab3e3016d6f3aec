package com.zennora.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class BasicTryAgainDialog extends DialogFragment {

    public interface Listener {
        void onTryAgainPress();

        void onCancelPress();
    }

    TextView txtTitle;

    public BasicTryAgainDialog() {
        throw new UnsupportedOperationException("D");
    }

    public void setListener(Listener listener) {
        throw new UnsupportedOperationException("D");
    }

    public void setTitle(String title) {
        throw new UnsupportedOperationException("D");
    }

    void tryAgainPressed(View view) {
        throw new UnsupportedOperationException("D");
    }

    void cancelPressed(View view) {
        throw new UnsupportedOperationException("D");
    }
}
