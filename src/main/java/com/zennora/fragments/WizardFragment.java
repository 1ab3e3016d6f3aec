/*
 * Base page of a wizard, with hooks that pages override.
 */
package com.zennora.fragments;

import androidx.fragment.app.Fragment;

/**
 * A page of a WizardActivity.
 */
public class WizardFragment extends Fragment {

    public interface ActionCallback {
        void onContinue();
    }

    public boolean showNavigationBar = true;
    public ActionCallback actionCallback;

    /**
     * The default lets the wizard advance without validating.
     */
    public Boolean onNext() {
        return true;
    }

    public void onValidationError() {
    }
}
