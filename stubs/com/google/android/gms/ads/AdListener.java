package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad listener: callbacks from AdView, empty by default.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
