/*
 * Holds a token response: its type, an expiry value and an ID token, fixed at construction; only
 * the type and ID token have getters.
 */
package com.zennora.models;

public class Token {
    String token_type;
    int expires_in;
    String id_token;

    public Token(String token_type, int expires_in, String id_token) {
        this.token_type = token_type;
        this.expires_in = expires_in;
        this.id_token = id_token;
    }

    public String getTokenType() {
        return token_type;
    }

    public String getIdToken() {
        return id_token;
    }
}
