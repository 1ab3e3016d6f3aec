/*
 * Fills the provider row holder's logo image and name text fields by view id when constructed;
 * findRequiredViewAsType fails if either view is missing or has the wrong type. unbind clears
 * nothing.
 */
package com.zennora.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennora.dev.R;

public class ProviderLoginInfoAdapter$ViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public ProviderLoginInfoAdapter$ViewHolder_ViewBinding(ProviderLoginInfoAdapter.ViewHolder target,
      View source) {
    target.providerLogo = Utils.findRequiredViewAsType(source, R.id.login_info_item_image_view, "field 'providerLogo'", ImageView.class);
    target.providerName = Utils.findRequiredViewAsType(source, R.id.login_info_item_text_view, "field 'providerName'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
