package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric: with() logs the kits it is given; nothing leaves the device.
 */
public class Fabric {

    private static final String TAG = "Fabric";

    public static synchronized void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "started kit " + kit.getClass().getSimpleName());
        }
    }
}
