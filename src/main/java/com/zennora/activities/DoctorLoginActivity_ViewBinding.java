/*
 * Wires DoctorLoginActivity's annotated fields and click handlers to views found under a given
 * root view. The constructor looks up each required view by id, failing with the quoted field or
 * method name if one is absent. It assigns the four view fields and attaches click listeners that
 * call onProviderButton, onRenewPasswordButton and onSignInButton. unbind is empty, so the fields
 * and listeners stay in place.
 */
package com.zennora.activities;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennora.dev.R;

public class DoctorLoginActivity_ViewBinding implements Unbinder {
  @UiThread
  public DoctorLoginActivity_ViewBinding(final DoctorLoginActivity target, View source) {
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", AutoCompleteTextView.class);
    target.passwordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordView'", EditText.class);
    target.progressView = Utils.findRequiredView(source, R.id.login_progress, "field 'progressView'");
    target.loginFormView = Utils.findRequiredView(source, R.id.login_form, "field 'loginFormView'");
    View view;
    view = Utils.findRequiredView(source, R.id.provider_button, "method 'onProviderButton'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProviderButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password_button, "method 'onRenewPasswordButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRenewPasswordButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.email_sign_in_button, "method 'onSignInButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignInButton(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
