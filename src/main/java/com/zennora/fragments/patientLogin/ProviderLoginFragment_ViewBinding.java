/*
 * Finds the provider login views in the inflated layout, stores them in ProviderLoginFragment's
 * fields and sends three taps to its handler methods. Each lookup throws, with the given field or
 * method text in its message, when the id is missing or the view has the wrong type. The layout
 * must already be inflated when this runs on the UI thread.
 */
package com.zennora.fragments.patientLogin;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennora.dev.R;

public class ProviderLoginFragment_ViewBinding implements Unbinder {

  @UiThread
  public ProviderLoginFragment_ViewBinding(final ProviderLoginFragment target, View source) {
    target.dniText = Utils.findRequiredViewAsType(source, R.id.provider_login_dni, "field 'dniText'", EditText.class);
    target.providerNumberTitle = Utils.findRequiredViewAsType(source, R.id.provider_login_provider_number, "field 'providerNumberTitle'", TextView.class);
    target.providerCodeText = Utils.findRequiredViewAsType(source, R.id.provider_login_provider_code, "field 'providerCodeText'", EditText.class);
    // A single lookup serves both the cantSignIn field and its click handler, so the same view is
    // cast and then given a listener.
    View view = Utils.findRequiredView(source, R.id.provider_login_cant_sign_in, "field 'cantSignIn' and method 'cantSignInButton'");
    target.cantSignIn = Utils.castView(view, R.id.provider_login_cant_sign_in, "field 'cantSignIn'", TextView.class);
    // Debouncing drops a second tap that arrives right after the first, so a quick double tap runs
    // the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cantSignInButton(p0);
      }
    });
    target.errorFrame = Utils.findRequiredViewAsType(source, R.id.provider_login_error_frame, "field 'errorFrame'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.provider_login_already_have_account, "field 'alreadyHasAccount' and method 'alreadyHaveAccount'");
    target.alreadyHasAccount = Utils.castView(view, R.id.provider_login_already_have_account, "field 'alreadyHasAccount'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other two handlers, alreadyHaveAccount takes no view argument.
        target.alreadyHaveAccount();
      }
    });
    // The continue button has a click handler but no field, so it is found and never cast.
    view = Utils.findRequiredView(source, R.id.provider_login_continue_button, "method 'continueButtonPress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueButtonPress(p0);
      }
    });
  }

  @Override
  public void unbind() {

  }
}
