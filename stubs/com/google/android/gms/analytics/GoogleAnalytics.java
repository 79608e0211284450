package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics v4: hands out trackers that log their hits instead of sending them.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * The configuration resource is not read; the tracker is named after its id.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker("res:" + Integer.toHexString(configResId));
    }
}
