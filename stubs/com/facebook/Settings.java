package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x settings: holds the Graph API base URL that Request calls,
 * which the backend stand-in serves under /graph: the system property "facebook.graph.url", else
 * "http://localhost:8080/graph", unless set.
 */
public final class Settings {

    private static volatile String graphBaseUrl = System.getProperty("facebook.graph.url", "http://localhost:8080/graph");

    private Settings() {
    }

    public static String getGraphBaseUrl() {
        return graphBaseUrl;
    }

    public static void setGraphBaseUrl(String url) {
        graphBaseUrl = url;
    }
}
