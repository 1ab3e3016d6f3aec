/*
 * ButterKnife binding for PatientLoginActivity that fills its spinner and toolbar fields from the
 * inflated views.
 */
package com.zennora.activities;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennora.dev.R;
import com.zennora.views.LadToolbar;

public class PatientLoginActivity_ViewBinding implements Unbinder {
  /**
   * Each lookup fails with an error naming the field if the view id is missing or has another
   * type, so ButterKnife.bind must run after setContentView.
   */
  @UiThread
  public PatientLoginActivity_ViewBinding(PatientLoginActivity target, View source) {
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.first_time_login_spinner, "field 'progressbar'", FrameLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.first_time_login_toolbar, "field 'toolbar'", LadToolbar.class);
  }

  @Override
  public void unbind() {
  }
}
