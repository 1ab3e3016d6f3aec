/*
 * Connects CoronavirusActivity's toolbar field and contact button handler to the inflated layout.
 * ButterKnife.bind in the activity finds this class by name and runs its constructor on each bind.
 */
package com.zennora.activities.webViewActivity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennora.dev.R;
import com.zennora.views.LadToolbar;

public class CoronavirusActivity_ViewBinding implements Unbinder {
    @UiThread
    public CoronavirusActivity_ViewBinding(final CoronavirusActivity target, View source) {
        // Throws an error naming ladToolbar if the layout lacks this view or the view is not a
        // LadToolbar.
        target.ladToolbar = Utils.findRequiredViewAsType(source, R.id.coronavirus_lad_toolbar, "field 'ladToolbar'", LadToolbar.class);
        View view;
        view = Utils.findRequiredView(source, R.id.coronavirus_contact_button, "method 'onContactPress'");
        // Clicks go through a debouncing listener, so rapid repeated taps are dropped before they
        // reach onContactPress.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onContactPress(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
    }
}
