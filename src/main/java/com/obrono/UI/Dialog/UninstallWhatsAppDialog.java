/*
 * Confirmation dialog that offers to uninstall an app by a fixed package name. build sets the
 * title, message and Uninstall/Cancel labels, and registers the dialog as its own callback before
 * the base build runs. The positive action hands the package to IntentUtils.uninstall, and the
 * negative action does nothing.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.obrono.gcloudbackup.R;
import com.obrono.timeline.IntentUtils;

public class UninstallWhatsAppDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {

    public static UninstallWhatsAppDialog newInstance(FragmentActivity activity){
        return new UninstallWhatsAppDialog(activity);
    }

    public UninstallWhatsAppDialog(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public UninstallWhatsAppDialog build() {
        setTitle(R.string.UninstallWhatsApp_Dialog_title);
        setMessage(R.string.UninstallWhatsApp_Dialog_msg);
        setPositiveAction(R.string.general_uninstall);
        setNegativeAction(R.string.general_Cancel);
        setCallBack(this);

        super.build();
        return this;
    }

    @Override
    public void onPositiveActionClicked() {
        IntentUtils.uninstall(mActivity, "com.whatsapp");
    }

    @Override
    public void onNegativeActionClicked() {

    }
}
