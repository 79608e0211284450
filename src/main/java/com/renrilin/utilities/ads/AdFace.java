/*
 * Defines an ad provider that places an ad in a layout and follows the host's lifecycle.
 */
package com.renrilin.utilities.ads;

import android.view.View;
import android.view.ViewGroup;

public interface AdFace {
    View showAd(ViewGroup adLayout, boolean rectangle);

    void onResume();

    void onPause();

    void onDestroy();

    String getName();
}
