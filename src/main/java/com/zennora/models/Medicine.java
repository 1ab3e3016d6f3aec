/*
 * A medicine whose toString gives its name, for display in lists.
 */
package com.zennora.models;

public class Medicine {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
