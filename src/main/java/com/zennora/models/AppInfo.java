/*
 * Carries current and minimum app version data; the constructor sets only the two build numbers
 * and leaves both version strings null.
 */
package com.zennora.models;

public class AppInfo {
    private String currentVersion;
    private int currentBuildNumber;
    private String minVersion;
    private int minBuildNumber;

    public AppInfo(int currentBuildNumber, int minBuildNumber) {
        this.currentBuildNumber = currentBuildNumber;
        this.minBuildNumber = minBuildNumber;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public int getCurrentBuildNumber() {
        return currentBuildNumber;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public int getMinBuildNumber() {
        return minBuildNumber;
    }
}
