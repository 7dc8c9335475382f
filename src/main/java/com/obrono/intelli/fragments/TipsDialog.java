/*
 * Material dialog that shows the first-time wizard layout as its custom view and cannot be closed
 * by touching outside it.
 */
package com.obrono.intelli.fragments;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

public class TipsDialog extends MaterialDialog implements  MaterialDialog.MaterialDialogBuildDone {

    public TipsDialog(BaseFragmentActivity context) {
        super(context);
    }

    @Override
    public MaterialDialog build() {
        // This class passes itself as the build-done callback, so onMaterialDialogBuildDone is
        // called for this dialog.
        setCustomView(R.layout.dialog_firsttimewizard, this);

        // Set before super.build() so the built dialog keeps this setting.
        setCanceledOnTouchOutside(false);


        return super.build();
    }

    @Override
    public void onNegativeActionClicked(DialogFragment fragment) {

        super.onNegativeActionClicked(fragment);
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {

    }

    /**
     * Prints "throwit " to standard output and then always throws an unchecked RuntimeException
     * with no message.
     */
    public static void throwit() {
        System.out.print("throwit ");
        throw new RuntimeException();
    }
}
