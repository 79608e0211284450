package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Google Analytics tracker: each hit is written to the log (tag "GAv4") with its
 * tracking id and parameters, and nothing is sent.
 */
public class Tracker {

    private static final String TAG = "GAv4";

    private final String trackingId;
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "hit tid=" + trackingId + " adid=" + advertisingIdCollection + " " + new TreeMap<String, String>(params));
    }
}
