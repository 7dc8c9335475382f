/*
 * Shows an instruction dialog from a custom layout with a "don't show again" checkbox, and stores
 * that checkbox's state in the activity's preferences when OK is pressed. The views are looked up
 * in onBuildDone after build() has run, and the click handler later reads the checkbox found
 * there.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;
import android.widget.CheckBox;

import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.TextView;

public class DeleteWhatsapp extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {

    private CheckBox chkSmartAppsDialog_DontShow;
    private TextView txtTitle;

    /**
     * Hides the inherited mContext; it is assigned only by the BaseActivity constructor, which
     * newIns uses.
     */
    private BaseActivity mContext;

    public static DeleteWhatsapp newIns(BaseActivity mContext) {
        return new DeleteWhatsapp(mContext);
    }

    public DeleteWhatsapp(FragmentActivity mActivity) {
        super(mActivity);
    }

    public DeleteWhatsapp(BaseActivity mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    @Override
    public DeleteWhatsapp build() {
        setCustomView(R.layout.dialog_smartapps_instructions);
        setTitle(R.string.SmartAppsInstruction_dialog_Title);
        setPositiveAction(R.string.general_OK);

        setCallBack(this);

        fillWidth();

        super.build();

        return this;
    }

    @Override
    public void onBuildDone(Dialog dialog) {
        // Both IDs must exist in the custom layout, otherwise the casts yield null and the
        // following setText fails.
        chkSmartAppsDialog_DontShow = (CheckBox) dialog.findViewById(R.id.chkSmartAppsDialog_DontShow);
        txtTitle = (TextView) dialog.findViewById(R.id.txtDialogTitle);
        txtTitle.setText(R.string.SmartAppsInstruction_dialog_Title);
    }

    @Override
    public void onPositiveActionClicked() {
        // Saves the checkbox state under a fixed key; this needs the dialog to have been made
        // through the BaseActivity constructor, since the other constructor leaves this mContext
        // null.
        mContext.mSharedPreferences.setPreferences("DontShowSmartAppsInstructionsDialog", chkSmartAppsDialog_DontShow.isChecked());
    }

    @Override
    public void onNegativeActionClicked() {

    }
}
