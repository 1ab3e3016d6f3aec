package com.zennora.util;

import com.auth0.android.result.Credentials;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Leaves the Auth0 credentials out when a registration in progress is serialized: they are kept
 * in the session instead.
 */
public class Exclusion implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getDeclaredClass() == Credentials.class;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
