/*
 * Puts each subclass layout inside a shared toolbar layout and makes the toolbar the action bar.
 * The overridden `setContentView` inflates the subclass layout into the content area. It then asks
 * `getActivityUserType` which FAQ page the toolbar button opens: the doctor URL for `DOCTOR`, the
 * patient URL otherwise. A null type hides the button.
 */
package com.zennora.activities;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.zennora.activities.webViewActivity.InAppBrowser;
import com.zennora.dev.R;

/**
 * An activity under a toolbar that acts as its action bar, with a FAQ button for its kind of user.
 */
public abstract class LADToolbarActivity extends LADActivity {

    public enum UserFAQS { DOCTOR, PATIENT }

    private View faqsButton;

    abstract UserFAQS getActivityUserType();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.lad_toolbar_activity);
        ViewGroup content = findViewById(R.id.lad_toolbar_content);
        // The layout is inflated into `lad_toolbar_content` with attach set to true. Subclass
        // views then live in the activity's hierarchy, and `findViewById` finds them as usual.
        getLayoutInflater().inflate(layoutResID, content, true);
        Toolbar toolbar = findViewById(R.id.lad_toolbar);
        setSupportActionBar(toolbar);
        faqsButton = findViewById(R.id.lad_toolbar_faqs_button);
        UserFAQS userType = getActivityUserType();
        if (userType == null) {
            hideFaqsButton();
        } else {
            String url = getString(userType == UserFAQS.DOCTOR ? R.string.faqs_doctor_url : R.string.faqs_patient_url);
            faqsButton.setOnClickListener(v -> InAppBrowser.start(this, url, ""));
        }
    }

    /**
     * Works only after `setContentView`, because `faqsButton` is assigned there.
     */
    void hideFaqsButton() {
        faqsButton.setVisibility(View.GONE);
    }
}
