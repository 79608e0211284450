package com.crashlytics.android.core;

import android.util.Log;

/**
 * Stand-in for Crashlytics' core: writes what it is given to the log (tag "CrashlyticsCore")
 * instead of sending it. getInstance never returns null, whether or not Fabric was started.
 */
public class CrashlyticsCore {

    private static final String TAG = "CrashlyticsCore";

    private static final CrashlyticsCore INSTANCE = new CrashlyticsCore();

    public static CrashlyticsCore getInstance() {
        return INSTANCE;
    }

    public void setString(String key, String value) {
        Log.i(TAG, "key " + key + " = " + value);
    }

    public void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal: " + throwable, throwable);
    }

    public void setUserIdentifier(String identifier) {
        Log.i(TAG, "user id = " + identifier);
    }

    public void setUserName(String name) {
        Log.i(TAG, "user name = " + name);
    }

    public void log(String message) {
        Log.i(TAG, message);
    }
}
