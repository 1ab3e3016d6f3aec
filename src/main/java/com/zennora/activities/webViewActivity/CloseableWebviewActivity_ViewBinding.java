/*
 * Connects CloseableWebviewActivity's annotated field and click handlers to views in its layout.
 * It looks up the URL text view and wires the close and copy buttons to their handler methods.
 * ButterKnife.bind in the activity finds this class by the target's class name plus
 * "_ViewBinding".
 */
package com.zennora.activities.webViewActivity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennora.dev.R;

public class CloseableWebviewActivity_ViewBinding implements Unbinder {
  @UiThread
  public CloseableWebviewActivity_ViewBinding(final CloseableWebviewActivity target, View source) {
    // If the id is missing from the layout, the lookup throws an error that names the field or
    // method it was looking for.
    target.urlText = Utils.findRequiredViewAsType(source, R.id.activity_webview_url_text, "field 'urlText'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.activity_webview_close_button, "method 'closeButtonPressed'");
    // The debouncing listener drops repeated taps that arrive before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButtonPressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_webview_copy_url, "method 'copyToClipboard'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyToClipboard();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
