/*
 * Builds an AdMob banner or medium-rectangle view, adds it to the caller's layout and starts a
 * load, acting as its own ad listener. The AdsListener hears the outcome: showLoadingView(true)
 * when the request starts, showLoadingView(false) on success, and adLoadFailed after the view is
 * destroyed on failure. showAd must run before the lifecycle methods, since it is the only place
 * the AdView is created.
 */
package com.renrilin.utilities.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.renrilin.statics.Analytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobHelper extends AdListener
        implements AdFace {

    //ALL CONST
    public static final String ACCOUNT_ID = "ca-app-pub-0000000000000000";
    public static final String BANNER_320_50_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
    public static final String RECTANGLE_300_250_PHONE_UNIT_ID = "ca-app-pub-0000000000000000/0000000002";
    public static final String RECTANGLE_300_250_TABLET_UNIT_ID = "ca-app-pub-0000000000000000/0000000003";

    //STATIC
    protected static final String TAG = AdMobHelper.class.getSimpleName();

    // WORKING VARIABLES
    private Context context;
    private AdsListener adsListener;
    /**
     * Created anew by each showAd call; onResume, onPause and onDestroy throw NullPointerException
     * if called before showAd.
     */
    private AdView adMobView;
    private boolean adMobEnabled = true;

    public AdMobHelper(Context context, AdsListener adsListener) {
        this.context = context;
        this.adsListener = adsListener;

    }

    @Override
    public View showAd(ViewGroup adLayout, boolean rectangle) {
        adMobView = new AdView(context);
        // Registering this object routes load, failure and open events to the overrides below and
        // on to the AdsListener.
        adMobView.setAdListener(this);// remove it to disable all callBacks
        // Size and unit ID are set before loadAd, because the AdView needs both before a request
        // is made.
        setAdSize(rectangle, false);
        adLayout.addView(adMobView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobView.loadAd(adRequest);
        adsListener.showLoadingView(true);
        return adMobView;
    }

    @Override
    public void onResume() {
        adMobView.resume();
    }

    @Override
    public void onPause() {
        adMobView.pause();
    }

    @Override
    public void onDestroy() {
        adMobView.destroy();
    }

    private void setAdSize(boolean rect, boolean isTablet) {
        // A rectangle uses the 300x250 MEDIUM_RECTANGLE size with a rectangle unit ID; otherwise
        // the 320x50 BANNER size with the banner unit ID.
        AdSize adSize = rect ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER;
        adMobView.setAdSize(adSize);
        if (rect) {
            if (isTablet) {
                adMobView.setAdUnitId(RECTANGLE_300_250_TABLET_UNIT_ID);
            } else {
                adMobView.setAdUnitId(RECTANGLE_300_250_PHONE_UNIT_ID);
            }
        } else {
            adMobView.setAdUnitId(BANNER_320_50_UNIT_ID);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        String msg = "onAdFailedToLoad: " + getErrorReason(errorCode);
        Log.d(TAG, msg);
        if (adMobEnabled) {
            adMobEnabled = false;
        }
        // The failed view is destroyed here; the listener then clears the layout and may request
        // another ad through a new helper.
        adMobView.destroy();
        adsListener.adLoadFailed();
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        if (!adMobEnabled) {
            adMobEnabled = true;
        }
        adsListener.showLoadingView(false);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        Analytics.logAdsEvent(context, "Open Ad", "Admob");
    }

    @Override
    public String getName() {
        return "admob";
    }

    /**
     * Codes outside the four handled cases give an empty string, so the log line is just
     * "onAdFailedToLoad: ".
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }

}
