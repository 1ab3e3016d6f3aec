/*
 * Shows a warning whose text includes the provider's emergency number and name when a number is
 * known, or a default message otherwise. Tapping the text opens the dialer with that number, and
 * the continue button opens the specialty selector.
 */
package com.zennora.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zennora.dev.R;
import com.zennora.session.SessionHelper;
import com.zennora.util.TextUtil;

public class WarningActivity extends LADToolbarActivity {

    public static void start(Activity activity) {

        Intent intent = new Intent(activity, WarningActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warning_screen);

        hideFaqsButton();

        final TextView warningMessage = (TextView) findViewById(R.id.warning_message);
        // Without a link movement method, links in the HTML text would not respond to taps.
        warningMessage.setMovementMethod(LinkMovementMethod.getInstance());

        final String phoneNumber = SessionHelper.getInstance().getProviderEmergencyCall(this);

        // Null and empty both mean that no number is configured.
        if (phoneNumber == null || phoneNumber.equals("")) {
            warningMessage.setText(TextUtil.fromHtml(getString(R.string.default_warning_message)));
        }
        else {
            // The format arguments are the number first, then the provider name.
            warningMessage.setText(TextUtil.fromHtml(getString(R.string.warning_message_2, phoneNumber,
                    SessionHelper.getInstance().getProviderName(this))));
        }

        warningMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to dial when the provider has no emergency number
                if (phoneNumber == null || phoneNumber.equals("")) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The regex keeps only digits and dots. For example, "(011) 555-1234" becomes
                // "0115551234", and a leading "+" is dropped too.
                intent.setData(Uri.parse("tel:" + phoneNumber.replaceAll("[^\\d.]", "")));
                startActivity(intent);
            }
        });

        final View continue_button = findViewById(R.id.warning_continue);
        continue_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is not finished, so back from the selector returns here.
                SpecialtySelectorActivity.start(WarningActivity.this);
            }
        });
    }

    @Override
    UserFAQS getActivityUserType() {
        // No FAQ user type applies here, consistent with the FAQ button being hidden above.
        return null;
    }
}
