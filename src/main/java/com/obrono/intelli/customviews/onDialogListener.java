package com.obrono.intelli.customviews;

import android.content.Context;
import android.content.DialogInterface;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

/**
 * Receives a dialog's button clicks and build steps (AppUtil.ShowDialog). A button closes the
 * dialog unless its handler is overridden without calling super.
 */
public abstract class onDialogListener {

    public void onPositiveClickListener(DialogFragment dialog) {
        dialog.dismiss();
    }

    public void onNegativeClickListener(DialogFragment dialog) {
        dialog.dismiss();
    }

    public void onNeutralClickListener(DialogFragment dialog) {
        dialog.dismiss();
    }

    /** The dialog's content is being built from layoutId. */
    public void onBuildListener(Context context, int layoutId) {
    }

    /** The dialog is built: its views can be looked up. */
    public void onBuildDoneListener(Dialog dialog) {
    }

    public void onCancelListener(DialogInterface dialog) {
    }
}
