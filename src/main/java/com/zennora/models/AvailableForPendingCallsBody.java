/*
 * Wraps one availability flag, set once at construction, with no getter.
 */
package com.zennora.models;

public class AvailableForPendingCallsBody {

    private boolean available;

    public AvailableForPendingCallsBody(boolean available) {
        this.available = available;
    }
}
