package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit; its reports go through CrashlyticsCore.
 */
public class Crashlytics extends Kit {
}
