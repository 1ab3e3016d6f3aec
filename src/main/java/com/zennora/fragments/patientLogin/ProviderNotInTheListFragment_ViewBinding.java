/*
 * Sends taps on the subscribe and more-info views of the not-in-the-list layout to
 * ProviderNotInTheListFragment. No fields are assigned, so the fragment only receives the tapped
 * view.
 */
package com.zennora.fragments.patientLogin;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennora.dev.R;

public class ProviderNotInTheListFragment_ViewBinding implements Unbinder {

  @UiThread
  public ProviderNotInTheListFragment_ViewBinding(final ProviderNotInTheListFragment target,
      View source) {
    // Throws if the layout lacks this id, so both views must be present.
    View view = Utils.findRequiredView(source, R.id.not_in_the_list_suscribe, "method 'suscribe'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.suscribe(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.not_in_the_list_more_info, "method 'moreInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreInfo(p0);
      }
    });
  }

  @Override
  public void unbind() {

  }
}
