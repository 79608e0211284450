/*
 * Static wrapper that sends diagnostic data to Crashlytics. initMonitorLib registers Crashlytics
 * with Fabric, and every other method fetches the shared CrashlyticsCore instance on each call.
 * Flags, caught exceptions, user identity read from AppData and breadcrumb log lines are all
 * attached to later crash reports.
 */
package com.renrilin.utilities;

import android.content.Context;

import com.renrilin.statics.AppData;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

public class MonitorDataHelper {

    private MonitorDataHelper() {}

    /* ********************************
     * Outsider functions
     **********************************/

    public static void setFlagValue(String flag, String value) {
        getCrashlytics().setString(flag, value);
    }

    public static void setFlagValue (String flag, int value) {
        // Ints are stored as their decimal string, since they pass through the String overload.
        setFlagValue(flag, String.valueOf(value));
    }

    public static void logException(Exception e) {
        getCrashlytics().logException(e);
    }

    public static void initMonitorLib(Context context) {
        Fabric.with(context, new Crashlytics());
        getCrashlytics();
    }

    /* *******************************
     * Implementation Helpers
     **********************************/

    private static CrashlyticsCore getCrashlytics() {
        return CrashlyticsCore.getInstance();
    }

    /* *******************************
     * Implementations
     **********************************/

    public static void initUser(Context c) {
        AppData userData = new AppData(c);
        String username = userData.getUsername();
        // The numeric id is turned into a string for setUserIdentifier.
        String userId = String.valueOf(userData.getUserId());

        getCrashlytics().setUserIdentifier(userId);
        getCrashlytics().setUserName(username);
    }

    public static void leaveBreadcrumb (String className, String message) {
        // Breadcrumbs are logged in the form "ClassName: message".
        getCrashlytics().log(className + ": " + message);
    }
}
