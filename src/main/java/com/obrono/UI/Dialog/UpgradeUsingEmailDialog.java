/*
 * Dialog that collects an email address for an upgrade request. build installs a custom layout, a
 * Send action and itself as callback. When the base build completes, the email field is found and
 * pre-filled. On Send the address is checked: an invalid one only raises a toast, and a valid one
 * goes to the caller's callback.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;
import android.widget.EditText;

import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;
import com.rey.material.app.Dialog;

public class UpgradeUsingEmailDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone,
        MaterialDialog.MaterialDialogCallBack {

    private EditText mEmail;
    private UpgradeUsingEmailDialogCallBack mUpgradeUsingEmailDialogCallBack;

    public interface UpgradeUsingEmailDialogCallBack {
        void sendPurchaseByEmail(String email);
    }

    public static UpgradeUsingEmailDialog newInstance(FragmentActivity activity){
        return new UpgradeUsingEmailDialog(activity);
    }

    public UpgradeUsingEmailDialog(FragmentActivity activity) {
        super(activity);
    }


    public UpgradeUsingEmailDialog setUpgradeUsingEmailCallBack(UpgradeUsingEmailDialogCallBack callBack){
        mUpgradeUsingEmailDialogCallBack=callBack;
        return this;
    }

    @Override
    public UpgradeUsingEmailDialog build() {
        // Passing this as listener makes onMaterialDialogBuildDone run after the layout exists,
        // which is where mEmail gets assigned.
        setCustomView(R.layout.upgrade_usingemail_dialog, this);
        setPositiveAction(R.string.General_Send);
        setCallBack(this);

        super.build();
        return this;
    }

    

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
            mEmail = (EditText) this.findViewById(R.id.EtEmail);
        // Pre-fills the field from the "userName" preference, or leaves it empty when that key is
        // absent.
        mEmail.setText(G9SharedPreferences.getInstance(mContext).getPreferences("userName", ""));
    }

    @Override
    public void onPositiveActionClicked() {
        final String email = mEmail.getText().toString();
        if (!GSUtilities.bIsValidEmail(email)) {
            ToastUtil.show(mContext, R.string.signUp_InvalidEmailAddress);
        } else {
            // There is no null check, so setUpgradeUsingEmailCallBack must be called before Send
            // can be pressed.
            mUpgradeUsingEmailDialogCallBack.sendPurchaseByEmail(email);
        }
    }

    @Override
    public void onNegativeActionClicked() {

    }
}
