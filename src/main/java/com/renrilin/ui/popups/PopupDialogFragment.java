/*
 * Builds an alert dialog from a title, a message and a PopupItem's button labels and count.
 * newInstance stores these in the fragment arguments, and onCreateDialog rebuilds the dialog from
 * them. Each button tap is forwarded to the host activity as one of the PopupDialogFace callbacks,
 * and the activity tells popups apart by the fragment's tag.
 */
package com.renrilin.ui.popups;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A popup with a title and/or a message and up to three buttons, as a PopupItem describes them.
 * Each button reports to the activity, which must be a PopupDialogFace.
 */
public class PopupDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String POSITIVE = "positive";
    private static final String NEGATIVE = "negative";
    private static final String NEUTRAL = "neutral";
    private static final String BUTTONS = "buttons";

    /**
     * Everything goes into the arguments, so a fragment that the system recreates shows the same
     * popup.
     */
    public static PopupDialogFragment newInstance(String title, String message, PopupItem popupItem) {
        Bundle arguments = new Bundle();
        arguments.putString(TITLE, title);
        arguments.putString(MESSAGE, message);
        arguments.putInt(POSITIVE, popupItem.getPositiveBtnId());
        arguments.putInt(NEGATIVE, popupItem.getNegativeBtnId());
        arguments.putInt(NEUTRAL, popupItem.getNeutralBtnId());
        arguments.putInt(BUTTONS, popupItem.getButtons());

        PopupDialogFragment fragment = new PopupDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // The positive button is always added, even when the button count is below 1.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(arguments.getString(TITLE))
                .setMessage(arguments.getString(MESSAGE))
                .setPositiveButton(arguments.getInt(POSITIVE), this);
        int buttons = arguments.getInt(BUTTONS);
        // For example, 2 adds the negative button, and 3 adds both the negative and the neutral
        // buttons.
        if (buttons > 1) {
            builder.setNegativeButton(arguments.getInt(NEGATIVE), this);
        }
        if (buttons > 2) {
            builder.setNeutralButton(arguments.getInt(NEUTRAL), this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When the fragment is detached, the activity is null and the tap is dropped. The cast
        // throws ClassCastException if the activity does not implement PopupDialogFace.
        PopupDialogFace face = (PopupDialogFace) getActivity();
        if (face == null) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            face.onPositiveBtnClick(this);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            face.onNegativeBtnClick(this);
        } else {
            face.onNeutralBtnCLick(this);
        }
    }
}
