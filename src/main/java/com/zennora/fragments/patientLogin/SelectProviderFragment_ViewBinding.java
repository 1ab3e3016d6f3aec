/*
 * Stores SelectProviderFragment's recycler view, retry panel, search view and root layout from the
 * inflated layout into its fields. It also sends taps on the not-in-the-list view and the retry
 * button to their handlers. A missing id or a wrong view type stops binding with an exception that
 * names the field or method.
 */
package com.zennora.fragments.patientLogin;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennora.dev.R;
import com.zennora.views.SearchWithScroll;

public class SelectProviderFragment_ViewBinding implements Unbinder {

  @UiThread
  public SelectProviderFragment_ViewBinding(final SelectProviderFragment target, View source) {
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.select_provider_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.retryLayout = Utils.findRequiredViewAsType(source, R.id.select_provider_retry_layout, "field 'retryLayout'", FrameLayout.class);
    // SearchWithScroll is the app's own view class, so the layout must declare exactly that type
    // under this id.
    target.searchWithScroll = Utils.findRequiredViewAsType(source, R.id.select_provider_search_with_scroll, "field 'searchWithScroll'", SearchWithScroll.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.select_provider_root_layout, "field 'rootLayout'", RelativeLayout.class);
    // These two views only get click handlers and are not kept in fields.
    View view = Utils.findRequiredView(source, R.id.select_provider_is_not_in_the_list, "method 'dontHaveAnyProvider'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dontHaveAnyProvider(p0);
      }
    });
    // The view variable is reused, so each listener is set on the view found just before it.
    view = Utils.findRequiredView(source, R.id.select_provider_retry_button, "method 'retryButtonPress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retryButtonPress(p0);
      }
    });
  }

  @Override
  public void unbind() {

  }
}
