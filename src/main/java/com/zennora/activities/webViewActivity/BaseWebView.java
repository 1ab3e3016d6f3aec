/*
 * Hosts a JavaScript-enabled WebView for subclasses, which supply the layout and the WebView
 * through setupUI. The base class reads the launch extras, loads the start URL and installs a
 * client that intercepts navigation. Every link the page follows is reloaded in the same view. A
 * link matching the close pattern finishes the activity, either at once or after five seconds.
 * Back steps through the WebView history before leaving the activity.
 */
package com.zennora.activities.webViewActivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseWebView extends AppCompatActivity {
    protected WebView webView;
    protected String url;
    protected String closeUrl;
    protected boolean hasDelay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupUI();
        Bundle extras = getIntent().getExtras();
        url = extras.getString("url");
        closeUrl = extras.getString("closeUrl", "");
        hasDelay = extras.getBoolean("hasDelay");
        webView.getSettings().setJavaScriptEnabled(true);
        // getWebViewClient is called after the extras are read, so the client receives the current
        // closeUrl and hasDelay; subclasses override it to add page callbacks.
        webView.setWebViewClient(getWebViewClient());
        load(url);

    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, so it releases its resources while the
        // activity is still alive.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    public void load(String url) {
        webView.loadUrl(url);
    }

    public BaseWebViewClient getWebViewClient() {
        return new BaseWebViewClient(closeUrl, this, hasDelay);
    }

    protected class BaseWebViewClient extends WebViewClient {
        private String closeUrl;
        private Activity parentActivity;
        private Boolean hasDelay;

        public BaseWebViewClient(String closeUrl, Activity parentActivity, boolean hasDelay) {
            super();
            this.closeUrl = closeUrl;
            this.parentActivity = parentActivity;
            this.hasDelay = hasDelay;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // closeUrl is used as a regular expression that must match the whole URL, not just a
            // prefix.
            if (url.matches(closeUrl)) {
                if (hasDelay) {
                    // The delayed finish is posted to a Handler on the current thread's looper, so
                    // the user stays on the matched page for 5000 ms (five seconds).
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            parentActivity.finish();
                        }
                    }, 5000);
                } else {
                    parentActivity.finish();
                }
            }
            // Loading here and returning true keeps every navigation inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    //Abstract Methods
    abstract void setupUI();
}
