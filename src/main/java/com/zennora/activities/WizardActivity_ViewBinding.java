/*
 * Binds WizardActivity's navigation bar, its two buttons and its dot bar from a root view. It
 * routes taps on the previous and next buttons to the activity's handlers, matching the fields and
 * methods annotated there.
 */
package com.zennora.activities;

import android.view.View;

import androidx.annotation.UiThread;

import ar.com.euda.views.DottedProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennora.dev.R;

public class WizardActivity_ViewBinding implements Unbinder {

    @UiThread
    public WizardActivity_ViewBinding(final WizardActivity target, View source) {

        // findRequiredView fails, using the given description, when the id is absent from the
        // layout.
        target.navigationBar = Utils.findRequiredView(source, R.id.navigation_bar, "field 'navigationBar'");
        View view = Utils.findRequiredView(source, R.id.wizard_previous_button, "field 'previousButton' and method 'onPreviousButton'");
        target.previousButton = view;
        // The debouncing listener drops rapid repeat taps, so a double tap cannot move two pages.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPreviousButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.wizard_next_button, "field 'nextButton' and method 'onNextButton'");
        target.nextButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNextButton();
            }
        });
        // This variant also checks that the view is a DottedProgressBar before assigning it.
        target.dottedProgressBar = Utils.findRequiredViewAsType(source, R.id.navigation_bar_dots, "field 'dottedProgressBar'", DottedProgressBar.class);
    }

    @Override
    public void unbind() {

    }

}
