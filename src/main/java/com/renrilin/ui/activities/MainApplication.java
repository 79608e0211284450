/*
 * Starts the monitoring library when the process is created, and lazily builds Google Analytics
 * trackers that are cached per TrackerName and shared by all callers.
 */
package com.renrilin.ui.activities;

import android.app.Application;

import com.renrilin.R;
import com.renrilin.utilities.MonitorDataHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MainApplication extends Application {
    // The following line should be changed to include the correct property id.
    private static final String PROPERTY_ID = "UA-00000000-0";

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    public MainApplication() { }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs once per process start, before any activity is created.
        MonitorDataHelper.initMonitorLib(this);
    }

    public Tracker getTracker() {
        return getTracker(TrackerName.APP_TRACKER);
    }

    /**
     * Synchronized so that two threads that both miss the cache don't create duplicate trackers
     * for one key. APP_TRACKER is built from PROPERTY_ID, while GLOBAL_TRACKER and
     * ECOMMERCE_TRACKER both use the global_tracker XML but are cached as separate instances.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;
            if (trackerId == TrackerName.APP_TRACKER)
                tracker = googleAnalytics.newTracker(PROPERTY_ID);
            else
                tracker = googleAnalytics.newTracker(R.xml.global_tracker);
            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }

    public GoogleAnalytics getAnalyticInstance() {
        return GoogleAnalytics.getInstance(this);
    }
}
