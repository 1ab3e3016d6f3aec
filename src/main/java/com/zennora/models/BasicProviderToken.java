/*
 * Holds a provider token's text, link and Android package name, all fixed at construction and read
 * through getters.
 */
package com.zennora.models;

public class BasicProviderToken {
    private String tokenText;
    private String tokenLink;
    private String packageName;

    public BasicProviderToken(String tokenText, String tokenLink, String androidAppId, String iosAppId) {
        this.tokenText = tokenText;
        this.tokenLink = tokenLink;
        // packageName is taken from the androidAppId argument.
        this.packageName = androidAppId;
    }

    public String getTokenText() {
        return tokenText;
    }

    public String getTokenLink() {
        return tokenLink;
    }

    public String getPackageName() {
        return packageName;
    }
}
