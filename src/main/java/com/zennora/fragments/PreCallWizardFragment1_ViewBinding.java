/*
 * Connects the first pre-call wizard page to its layout: it assigns the label and the motive field
 * by view id, forwards motive edits to onMotiveChanged and clicks on the family group row to
 * showFamiliarGroupDialog.
 */
package com.zennora.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennora.dev.R;

public class PreCallWizardFragment1_ViewBinding implements Unbinder {
    @UiThread
    public PreCallWizardFragment1_ViewBinding(final PreCallWizardFragment1 target, View source) {
        // findRequiredViewAsType throws if the id is absent or has another type, and the quoted
        // text names the field in that error.
        target.familiarGroupLabel = Utils.findRequiredViewAsType(source, R.id.wizard_familiar_group_label, "field 'familiarGroupLabel'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.wizard_motive, "field 'motiveText' and method 'onMotiveChanged'");
        // The same view serves both as the field and as the source of the text listener.
        target.motiveText = Utils.castView(view, R.id.wizard_motive, "field 'motiveText'", EditText.class);
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                // Only onTextChanged forwards; the CharSequence is cast to Editable, and a value
                // of another type makes castParam throw.
                target.onMotiveChanged(Utils.castParam(p0, "onTextChanged", 0, "onMotiveChanged", 0, Editable.class));
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
            }
        });
        view = Utils.findRequiredView(source, R.id.wizard_familiar_group, "method 'showFamiliarGroupDialog'");
        // The debouncing listener ignores further clicks until the first one is handled, so a
        // double tap opens the dialog once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.showFamiliarGroupDialog();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
