/*
 * Sends a doctor a password-reset e-mail through `Auth0Controller`. The field is prefilled from
 * the intent extra "email". On send, the trimmed address is checked locally before any request
 * goes out. Success shows a toast and closes the screen. Failure marks the field with an error and
 * keeps the screen open.
 */
package com.zennora.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.BaseCallback;
import com.zennora.dev.R;
import com.zennora.session.Auth0Controller;

/**
 * Sends a doctor the e-mail to reset the password.
 */
public class DoctorResetPasswordActivity extends AppCompatActivity {

    private EditText emailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_reset_password);
        emailView = findViewById(R.id.reset_password_email);
        emailView.setText(getIntent().getStringExtra("email"));
        findViewById(R.id.reset_password_send_button).setOnClickListener(view -> sendReset());
    }

    private void sendReset() {
        String email = emailView.getText().toString().trim();
        // The empty check comes first. A blank field therefore reports "required" and not
        // "invalid".
        if (TextUtils.isEmpty(email)) {
            emailView.setError(getString(R.string.error_field_required));
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailView.setError(getString(R.string.error_invalid_email));
            return;
        }
        // Both results are posted with `runOnUiThread`. The toast, `finish` and `setError` then
        // touch views on the main thread, whatever thread the callback arrives on.
        Auth0Controller.getInstance(this).resetPassword(email, new BaseCallback<Void, AuthenticationException>() {
            @Override
            public void onSuccess(Void payload) {
                runOnUiThread(() -> {
                    Toast.makeText(DoctorResetPasswordActivity.this, R.string.reset_password_sent, Toast.LENGTH_LONG).show();
                    finish();
                });
            }

            @Override
            public void onFailure(AuthenticationException error) {
                runOnUiThread(() -> emailView.setError(getString(R.string.reset_password_error)));
            }
        });
    }
}
