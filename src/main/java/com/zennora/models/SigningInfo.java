/*
 * Holds one url, which starts as an empty string, not null.
 */
package com.zennora.models;

public class SigningInfo {
    private String url = "";

    public String getUrl() { return url; }
}
