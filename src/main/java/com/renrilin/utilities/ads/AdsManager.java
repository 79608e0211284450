/*
 * Decides whether a layout shows an ad or an upgrade view, and forwards lifecycle calls to the
 * latest ad provider. A count of successful loads, kept in AppData, swaps the slot to the upgrade
 * view after ten successes and then resets. A failure clears the layout and retries with the saved
 * arguments, while loading state shows the upgrade view as a placeholder.
 */
package com.renrilin.utilities.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renrilin.statics.Analytics;
import com.renrilin.statics.AppData;

public class AdsManager implements AdsListener {

    public static final String LOAD = "Load";
    //networks
    public static final int ADMOB = 0;
    public static final int MOPUB = 1;
    public static final int AMAZON = 2;
    //STATICS
    private static final int MAX_ADS_CNT = 3;
    // working variables
    private final AppData appData;
    private Context context;
    private AdFace currentAdView;
    /**
     * Layout, upgrade view and shape are saved by showAdView so adLoadFailed can repeat the same
     * request.
     */
    private ViewGroup bannerAdLayout;
    private View upgradeView;
    private int adNetworkSelector;
    private boolean isRectangle;

    public AdsManager(Context context) {
        appData = new AppData(context);
        this.context = context;
        adNetworkSelector = ADMOB;
    }

    public void showBannerAd(ViewGroup adsLayout, View upgradeView) {
        showAdView(adsLayout, upgradeView, false);
    }

    public void showRectangleAd(ViewGroup adsLayout, View upgradeView) {
        showAdView(adsLayout, upgradeView, true);
    }

    private void showAdView(ViewGroup adsLayout, View upgradeView, boolean rectangle) {
        this.bannerAdLayout = adsLayout;
        this.upgradeView = upgradeView;
        isRectangle = rectangle;
        // Example: with the counter at 9 an ad is shown and a successful load raises it to 10; the
        // next call shows the upgrade view and resets it to 0.
        if (appData.getAdsShowCounter() < 10) {
            upgradeView.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            currentAdView = getAdFaceView();
            currentAdView.showAd(adsLayout, rectangle);
        } else {
            adsLayout.setVisibility(View.GONE);
            upgradeView.setVisibility(View.VISIBLE);
            appData.setAdsShowCounter(0);
        }
    }

    private AdFace getAdFaceView() {
        AdFace adView;
        // Every selector value yields a new AdMobHelper, so each retry after a failure is another
        // AdMob request.
        switch (adNetworkSelector) {
            case ADMOB:
                adView = new AdMobHelper(context, this);
                break;
            default:
                adView = new AdMobHelper(context, this);
        }
        return adView;
    }

    public void onResume() {
        if (currentAdView != null) {
            currentAdView.onResume();
        }
    }

    public void onPause() {
        if (currentAdView != null) {
            currentAdView.onPause();
        }
    }

    public void onDestroy() {
        if (currentAdView != null) {
            currentAdView.onDestroy();
        }
    }

    @Override
    public void adLoadFailed() {
        Analytics.logAdsEvent(context, LOAD, "Fail " + currentAdView.getName());
        // Removes the failed AdView and, if showLoadingView added it, the upgrade view too.
        bannerAdLayout.removeAllViews();
        // Cycles 0, 1, 2, 0. Each failure requests another ad until the cycle wraps; then no ad is
        // requested until the next showBannerAd or showRectangleAd.
        adNetworkSelector++;
        // The selector is not reset on success, so a later show call starts where the last failure
        // left it: from 1, two failures end the retries.
        if (adNetworkSelector >= MAX_ADS_CNT) {
            adNetworkSelector = 0;
            return;
        }
        showAdView(bannerAdLayout, upgradeView, isRectangle);
    }

    @Override
    public void showLoadingView(boolean loading) {
        if (loading) {
            // Checking the parent avoids adding a view that already has one, which
            // ViewGroup.addView rejects with an exception.
            if (upgradeView.getParent() == null)
                bannerAdLayout.addView(upgradeView);
            upgradeView.setVisibility(View.VISIBLE);
        } else {
            bannerAdLayout.removeView(upgradeView);
            upgradeView.setVisibility(View.GONE);
            // Counts only successful loads, because the false case is reached from onAdLoaded.
            appData.setAdsShowCounter(appData.getAdsShowCounter() + 1);
        }
    }
}
