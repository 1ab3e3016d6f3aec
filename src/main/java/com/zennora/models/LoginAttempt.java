package com.zennora.models;

/**
 * Model for a login attempt
 */
public class LoginAttempt {
    /**
     * Only the email is held, and it has no getter or setter.
     */
    private String email;

    public LoginAttempt(String email) {
        this.email = email;
    }
}
