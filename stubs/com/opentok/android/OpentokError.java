// Stand-in for the OpenTok Android SDK's OpentokError (see Session.java): what went wrong, as
// Session.SessionListener.onError hears it.
package com.opentok.android;

/**
 * No error code or domain, unlike the SDK's error.
 */
public class OpentokError {
    private final String message;

    OpentokError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
