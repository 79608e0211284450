package com.renrilin.ui.popups;

import android.support.v4.app.DialogFragment;

/**
 * Receives the button taps of a PopupDialogFragment; the activity that shows the popup
 * implements it. The fragment's tag tells the popups apart.
 */
public interface PopupDialogFace {

    void onPositiveBtnClick(DialogFragment fragment);

    void onNegativeBtnClick(DialogFragment fragment);

    void onNeutralBtnCLick(DialogFragment fragment);
}
