package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x settings: holds the Graph API base URL that Request calls,
 * "https://graph.facebook.com" unless set (the backend stand-in serves one under /graph).
 */
public final class Settings {

    private static volatile String graphBaseUrl = "https://graph.facebook.com";

    private Settings() {
    }

    public static String getGraphBaseUrl() {
        return graphBaseUrl;
    }

    public static void setGraphBaseUrl(String url) {
        graphBaseUrl = url;
    }
}
