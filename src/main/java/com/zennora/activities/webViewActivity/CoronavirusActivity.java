/*
 * Shows a fixed page, taken from the coronavirus_url string resource, in BaseWebView with a custom
 * toolbar and a contact button. start passes the page URL plus a specialty and an optional
 * provider image. onCreate reads them back, picks the toolbar logo and registers the activity as
 * the toolbar listener. The contact button opens PreCallWizardActivity for the stored specialty.
 */
package com.zennora.activities.webViewActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennora.activities.PreCallWizardActivity;
import com.zennora.dev.R;
import com.zennora.models.Specialty;
import com.zennora.views.LadToolbar;

public class CoronavirusActivity extends BaseWebView implements LadToolbar.Listener {
    @BindView(R.id.coronavirus_lad_toolbar)
    LadToolbar ladToolbar;
    private Specialty specialty;

    public static void start(Context context, Specialty specialty, String providerImage) {
        // No closeUrl or hasDelay extras are set, so the base class uses its defaults and hasDelay
        // is false.
        Intent intent = new Intent(context, CoronavirusActivity.class);
        intent.putExtra("url", context.getString(R.string.coronavirus_url));
        intent.putExtra("specialty_key", specialty);
        intent.putExtra("provider_image_key", providerImage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding follows super.onCreate, where setupUI has already set the content view that
        // holds the toolbar.
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        // The specialty is kept in a field because the contact button needs it later.
        specialty = extras.getParcelable("specialty_key");
        String providerImage = extras.getString("provider_image_key");
        // A provider image replaces the default logo; when none is passed, the app's own logo is
        // shown.
        if (providerImage != null) {
            ladToolbar.setLogo(providerImage);
        } else {
            ladToolbar.setLadLogo();
        }
        ladToolbar.showHomeImage();
        ladToolbar.setListener(this);
    }

    @Override
    void setupUI() {
        setContentView(R.layout.activity_coronavirus);
        webView = findViewById(R.id.coronavirus_webview);

    }


    @OnClick(R.id.coronavirus_contact_button)
    public void onContactPress(View view) {
        PreCallWizardActivity.start(this, specialty);
    }

    @Override
    public void toolbarBackPressed() {
        finish();
    }
}
