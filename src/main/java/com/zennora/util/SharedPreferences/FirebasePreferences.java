/*
 * Tracks the push token and whether sending it failed, in a private preferences file whose name
 * comes from a string resource.
 */
package com.zennora.util.SharedPreferences;

import android.content.Context;

import com.zennora.dev.R;

public class FirebasePreferences extends BasePreferences {
    public FirebasePreferences(Context context) {
        super(context);
    }

    @Override
    String fileName() {
        return context.getString(R.string.firebase_preferences);
    }

    @Override
    int mode() {
        return Context.MODE_PRIVATE;
    }

    /**
     * A missing flag reads as false, so this is false until tokenFailedToUpdate() runs.
     */
    public boolean hasFailedToUpdate() {
        return getBool("FAILED_UPDATE");
    }

    public void tokenFailedToUpdate() {
        save("FAILED_UPDATE", true);
    }

    /**
     * Removing the key, rather than writing false, makes hasFailedToUpdate() return false again.
     */
    public void tokenUpdated() {
        remove("FAILED_UPDATE");
    }

    public void saveToken(String token) {
        save("TOKEN_ID", token);
    }

    /**
     * Null until a token has been saved.
     */
    public String getToken() {
        return getString("TOKEN_ID");
    }
}
