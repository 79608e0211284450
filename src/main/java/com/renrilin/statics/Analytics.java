/*
 * Sends Google Analytics events through the Tracker held by the application object. Every helper
 * ends in the five-argument logEvent, which builds one EventBuilder hit, sends it and writes a
 * debug line. start turns on advertising ID collection and reports a session start labelled by
 * premium status; stop and logScreenView do nothing. Every context given must have an application
 * context that is a MainApplication, or the cast in getTracker throws ClassCastException.
 */
package com.renrilin.statics;

import android.app.Activity;
import android.content.Context;

import com.renrilin.ui.activities.MainApplication;
import com.renrilin.utilities.LogMe;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {
    public static void start(Activity context) {
        getTracker(context).enableAdvertisingIdCollection(true);

        int status = new AppData(context).getUserPremiumStatus();

        // Any positive status counts as premium; zero or negative counts as basic. The raw status
        // goes out as the event value, so status 2 sends label "Premium" with value 2, and status
        // 0 sends "Basic" with value 0.
        if (status > 0) {
            logEvent(context, "Basic", "Start Session", "Premium", status);
        } else {
            logEvent(context, "Basic", "Start Session", "Basic", status);
        }
    }

    public static void stop(Activity context) {
        // nothing to do
    }

    /**
     * Reaches the Tracker owned by the application object, so all callers share one tracker
     * whatever Activity or Context they pass in.
     */
    public static Tracker getTracker(Context context) {
        return ((MainApplication) context.getApplicationContext()).getTracker();
    }

    public static void logScreenView(Context context, String screenName) {
    }

    public static void logNavigationEvent(Context context, String label) {
        logEvent(context, "Navigation", "Open", label);
    }

    public static void logAdsEvent(Context context, String action, String label) {
        logEvent(context, "Ads", action, label);
    }

    public static void logGameEvent(Context context, String action, String label) {
        logEvent(context, "Game", action, label);
    }

    public static void logBasicEvent(Context context, String action, String label) {
        logEvent(context, "Basic", action, label);
    }

    public static void logSocialEvent(Context context, String action, String label) {
        logEvent(context, "Social", action, label);
    }

    public static void logShareEvent(Context context, String label) {
        logEvent(context, "Social", "Share", label);
    }

    public static void logApiEvent(Context context, String label) {
        logEvent(context, "Api", "Request", label);
    }

    /**
     * Events logged without an explicit value always carry value 1.
     */
    public static void logEvent(Context context, String category, String action, String label) {
        logEvent(context, category, action, label, 1);
    }

    public static void logEvent(Context context, String category, String action, String label, long value) {
        // A null context drops the event silently, so neither the hit nor the debug log line is
        // produced.
        if (context == null) {
            return;
        }

        Tracker tracker = getTracker(context);

        // Build and send an Event.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);
        builder.setLabel(label);
        builder.setValue(value);

        tracker.send(builder.build());

        // The debug line leaves out the value, so a session-start status is not visible here.
        LogMe.dl("event", "category = " + category + ", action = " + action + ", label = " + label);
    }

}
