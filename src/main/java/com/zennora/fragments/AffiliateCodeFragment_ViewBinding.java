/*
 * Binds AffiliateCodeFragment's annotated fields to views in the inflated layout and wires the
 * enter button to onAcceptPress. findRequiredViewAsType throws if an id is missing or has the
 * wrong type, so the layout must contain all four ids.
 */
package com.zennora.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennora.dev.R;

public class AffiliateCodeFragment_ViewBinding implements Unbinder {
    @UiThread
    public AffiliateCodeFragment_ViewBinding(final AffiliateCodeFragment target, View source) {
        target.affiliateEditText = Utils.findRequiredViewAsType(source, R.id.affiliate_code_input, "field 'affiliateEditText'", EditText.class);
        target.credentialImage = Utils.findRequiredViewAsType(source, R.id.affiliate_code_provider_image, "field 'credentialImage'", ImageView.class);
        target.credentialText = Utils.findRequiredViewAsType(source, R.id.affiliate_code_label_message, "field 'credentialText'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.affiliate_code_enter_button, "method 'onAcceptPress'");
        // The debouncing listener swallows repeated clicks delivered in quick succession, so a
        // double tap calls onAcceptPress once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onAcceptPress(view);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
