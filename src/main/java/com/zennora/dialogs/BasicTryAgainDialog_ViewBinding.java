/*
 * Wires a BasicTryAgainDialog to its inflated layout. The constructor looks up the title text view
 * and the two buttons under the given source view, then routes each button's clicks to the
 * matching method on the target.
 */
package com.zennora.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennora.dev.R;

public class BasicTryAgainDialog_ViewBinding implements Unbinder {
    @UiThread
    public BasicTryAgainDialog_ViewBinding(final BasicTryAgainDialog target, View source) {
        // findRequiredViewAsType throws when the id is absent or the view is not a TextView, so a
        // layout mismatch fails here, while the binding is built.
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.basic_try_again_title, "field 'txtTitle'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.basic_try_again_button, "method 'tryAgainPressed'");
        // DebouncingOnClickListener drops clicks that arrive before the previous one is released
        // on the next main-thread pass, so a rapid double tap reaches the target only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.tryAgainPressed(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.basic_try_again_cancel_button, "method 'cancelPressed'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelPressed(p0);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
