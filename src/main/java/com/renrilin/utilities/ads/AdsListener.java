/*
 * Receives an ad provider's load failure and loading-state changes.
 */
package com.renrilin.utilities.ads;

public interface AdsListener {
    void adLoadFailed();

    void showLoadingView(boolean loading);
}
