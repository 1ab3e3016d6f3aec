/*
 * Carries a single manual flag, set at construction, with no getter.
 */
package com.zennora.models;

public class RejectCallBody {
    private boolean manual;

    public RejectCallBody(boolean manual) {
        this.manual = manual;
    }
}
