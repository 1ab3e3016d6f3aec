/*
 * Gives login screens one shared call that registers the device's Firebase token through
 * `RegistrationController`.
 */
package com.zennora.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.zennora.util.RegistrationController;

/**
 * Base of the login screens.
 */
public class LoginActivity extends AppCompatActivity {

    void registerFirebaseToken() {
        RegistrationController.registerFirebaseToken(this);
    }
}
