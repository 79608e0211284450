package com.renrilin.ui.popups;

import com.renrilin.R;

/**
 * Settings of the next popup: its button labels and how many buttons it shows. A new item has
 * an OK and a Cancel button.
 */
public class PopupItem {

    private int positiveBtnId;
    private int negativeBtnId;
    private int neutralBtnId;
    private int buttons;

    public PopupItem() {
        positiveBtnId = R.string.ok;
        negativeBtnId = R.string.cancel;
        neutralBtnId = 0;
        buttons = 2;
    }

    public int getPositiveBtnId() {
        return positiveBtnId;
    }

    public void setPositiveBtnId(int positiveBtnId) {
        this.positiveBtnId = positiveBtnId;
    }

    public int getNegativeBtnId() {
        return negativeBtnId;
    }

    public void setNegativeBtnId(int negativeBtnId) {
        this.negativeBtnId = negativeBtnId;
    }

    public int getNeutralBtnId() {
        return neutralBtnId;
    }

    public void setNeutralBtnId(int neutralBtnId) {
        this.neutralBtnId = neutralBtnId;
    }

    /**
     * 1 shows the positive button only, 2 adds the negative one, 3 adds the neutral one too.
     */
    public int getButtons() {
        return buttons;
    }

    public void setButtons(int buttons) {
        this.buttons = buttons;
    }
}
