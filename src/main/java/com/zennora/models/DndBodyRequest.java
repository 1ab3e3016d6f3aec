/*
 * Wraps a single isActive flag, set once at construction, with no getter.
 */
package com.zennora.models;

public class DndBodyRequest {
    private boolean isActive;

    public DndBodyRequest(boolean isActive) {
        this.isActive = isActive;
    }
}
