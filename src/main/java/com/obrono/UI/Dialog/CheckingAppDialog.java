/*
 * Builds a one-button dialog saying an app is not installed, and opens that app's Google Play page
 * when the install button is pressed.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.obrono.Utility.WebViewUtil;
import com.obrono.gcloudbackup.R;

public class CheckingAppDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {

    private String mPackageName;

    public static CheckingAppDialog newInstance(FragmentActivity mActivity) {
        return new CheckingAppDialog(mActivity);
    }

    public CheckingAppDialog(FragmentActivity mActivity) {
        super(mActivity);
    }

    /**
     * The stored name is read only when the install button is clicked, so it can be set before or
     * after build(), but it must be set before the click.
     */
    public CheckingAppDialog setPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
        return this;
    }

    @Override
    public CheckingAppDialog build() {
        setTitle(R.string.app_not_installed);
        setMessage(R.string.app_not_installed_content);
        setPositiveAction(R.string.install_app);

        setCallBack(this);

        super.build();

        return this;
    }

    @Override
    public void onPositiveActionClicked() {
        // Passes the package name stored by setPackageName together with the host activity.
        WebViewUtil.showGooglePlayPage(mActivity, mPackageName);
    }

    @Override
    public void onNegativeActionClicked() {

    }
}
