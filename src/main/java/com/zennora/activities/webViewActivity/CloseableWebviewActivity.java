/*
 * Shows a page in a WebView under a header that displays the loaded URL, with a close button and a
 * copy-URL button. start builds the intent with the extras BaseWebView reads. The base onCreate
 * inflates the layout and loads the page, and only then does ButterKnife bind the header views and
 * their click handlers.
 */
package com.zennora.activities.webViewActivity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennora.dev.R;

public class CloseableWebviewActivity extends BaseWebView {

    @BindView(R.id.activity_webview_url_text)
    TextView urlText;

    /**
     * Defaults hasDelay to false, so a URL matching closeUrl finishes the screen immediately.
     */
    public static void start(Context context, String url, String closeUrl) {
        CloseableWebviewActivity.start(context, url, closeUrl, false);
    }

    public static void start(Context context, String url, String closeUrl, boolean hasDelay) {
        Intent intent = new Intent(context, CloseableWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("closeUrl", closeUrl);
        intent.putExtra("hasDelay", hasDelay);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must follow super.onCreate because setupUI, called there, sets the content view
        // that holds the bound views.
        ButterKnife.bind(this);
        // url is the start URL from the extras; the header text is not updated as the user
        // navigates.
        if (url != null) {
            urlText.setText(url);
        }
    }

    @Override
    protected void setupUI() {
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.activity_webview_webview);
    }

    @OnClick(R.id.activity_webview_close_button)
    public void closeButtonPressed(View view) {
        finish();
    }

    @OnClick(R.id.activity_webview_copy_url)
    public void copyToClipboard() {
        // Without a URL nothing is copied and no toast appears.
        if (url == null) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clip label is only a description for the system; the clipboard content is the URL
        // text.
        ClipData clip = ClipData.newPlainText("lad url", url);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getBaseContext(), getString(R.string.url_copied), Toast.LENGTH_SHORT).show();
    }
}
