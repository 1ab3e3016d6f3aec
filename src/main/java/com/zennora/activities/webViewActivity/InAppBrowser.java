/*
 * Wraps BaseWebView in a pull-to-refresh layout so a spinner shows while a page loads. Each load
 * call starts the spinner, and a pull reloads the start URL. The client subclass stops the spinner
 * when any page finishes loading. Launch extras and close-URL handling come from the base class.
 */
package com.zennora.activities.webViewActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennora.dev.R;

public class InAppBrowser extends BaseWebView {

    private SwipeRefreshLayout swipe;

    public static void start(Context context, String url, String closeUrl) {
        start(context, url, closeUrl, false);
    }

    public static void start(Context context, String url, String closeUrl, boolean hasDelay) {
        Intent intent = new Intent(context, InAppBrowser.class);
        intent.putExtra("url", url);
        intent.putExtra("closeUrl", closeUrl);
        intent.putExtra("hasDelay", hasDelay);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set after super.onCreate because swipe is only assigned in setupUI
        // during that call.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the start URL, not the page the user has navigated to.
                load(url);
            }
        });
    }

    @Override
    public void load(String url) {
        // This override already runs for the first load inside the base onCreate; swipe is set by
        // then because setupUI runs before load.
        super.load(url);
        swipe.setRefreshing(true);
    }

    @Override
    public BaseWebViewClient getWebViewClient() {
        // Replaces the base client so that onPageFinished can reach this activity's swipe layout.
        return new InAppWebViewClient(closeUrl, this, hasDelay);
    }

    @Override
    protected void setupUI() {
        setContentView(R.layout.activity_in_app_browser);
        webView = findViewById(R.id.webView);
        swipe = findViewById(R.id.swipe);
    }

    private class InAppWebViewClient extends BaseWebViewClient {

        public InAppWebViewClient(String closeUrl, Activity parentActivity, boolean hasDelay) {
            super(closeUrl, parentActivity, hasDelay);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clears the spinner started either by load or by the user's pull.
            swipe.setRefreshing(false);
        }
    }
}
