/*
 * Stores TokenLoginFragment's header text and login button from the inflated layout and sends
 * button taps to loginButtonPressed. A single button lookup serves both the field and the handler.
 * A missing id or a wrong type throws, with the given text in the message, and quick repeat taps
 * are debounced.
 */
package com.zennora.fragments.patientLogin;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennora.dev.R;

public class TokenLoginFragment_ViewBinding implements Unbinder {

  @UiThread
  public TokenLoginFragment_ViewBinding(final TokenLoginFragment target, View source) {
    target.tokenText = Utils.findRequiredViewAsType(source, R.id.token_login_text, "field 'tokenText'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.token_login_button, "field 'tokenButton' and method 'loginButtonPressed'");
    target.tokenButton = Utils.castView(view, R.id.token_login_button, "field 'tokenButton'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginButtonPressed(p0);
      }
    });
  }

  @Override
  public void unbind() {

  }
}
