/*
 * Shows a message dialog whose title, text, buttons and cancel behaviour all come from one
 * CheckRootKey value, then acts on the button pressed. Callers must call setRootKey, then build,
 * then show, because build reads the key's title and message resources. Button clicks come back
 * through the MaterialDialog callback. For MissingKey and NoRootAccess2 the positive button goes
 * to handleNeutralButton, which either sends the user to the dashboard and the store page or runs
 * the root check again; that check's result returns in onFinishCheckRoot.
 */
package com.obrono.UI.Dialog;

import android.content.Intent;
import androidx.fragment.app.FragmentActivity;

import com.obrono.AsyncTasks.CheckRootAccessAsyncTask;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.Utility.CheckRootKeyUtil;
import com.obrono.Utility.Enumeration.CheckRootKey;
import com.obrono.Utility.WebViewUtil;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.RestoreFilesService;

public class RootKeyDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack, CheckRootAccessAsyncTask.AccessGivenCallBack {

    /**
     * Drives every choice in the class and stays null until setRootKey is called.
     */
    private CheckRootKey mRootKey;


    public static RootKeyDialog newInstance(FragmentActivity activity) {
        return new RootKeyDialog(activity);
    }

    public RootKeyDialog(FragmentActivity activity) {
        super(activity);
    }

    public RootKeyDialog setRootKey(CheckRootKey rootKey) {
        this.mRootKey = rootKey;
        return this;
    }

    public RootKeyDialog build() {
        setTitle(mRootKey.getResTitle());
        setMessage(mRootKey.getResMessage());
        setPositiveAction(getResPositiveButton());
        setNegativeAction(getResNegativeButton());
        setCancelable(isCancelable());
        setCallBack(this);

        super.build();

        return this;
    }

    @Override
    public void onPositiveActionClicked() {
        // MissingKey and NoRootAccess2 are the only keys with a labelled second button, so their
        // positive button leads to the extra actions instead of the plain OK handling.
        if (mRootKey == CheckRootKey.MissingKey || mRootKey == CheckRootKey.NoRootAccess2)
            handleNeutralButton();
        else
            handlePositiveButton();
    }

    @Override
    public void onNegativeActionClicked() {
        handleNegativeButton();
    }


    //Some dialogs with root key need to be cancelable.
    private boolean isCancelable() {
        // Returns false for Acivated, NoRootAccess, CancelRestore and MissingKey, so those dialogs
        // close only through their buttons; NoRootAccess2 and any other key can be dismissed.
        return mRootKey != CheckRootKey.Acivated
                && mRootKey != CheckRootKey.NoRootAccess
                && mRootKey != CheckRootKey.CancelRestore
                && mRootKey != CheckRootKey.MissingKey;
    }

    private int getResPositiveButton() {
        int mResPositiveButton;

        //Special handle for no root access
        if (mRootKey == CheckRootKey.NoRootAccess2) {
            mResPositiveButton = R.string.check_root_access;
        } else if (mRootKey == CheckRootKey.MissingKey) {
            mResPositiveButton = R.string.install_root_key;

        } else {
            mResPositiveButton = R.string.general_OK;
        }

        return mResPositiveButton;

    }

    private int getResNegativeButton() {
        // Stays 0 for every key except NoRootAccess2 and MissingKey, which get a Cancel label.
        int mResNeutralButton = 0;

        //Special handle for no root access
        if (mRootKey == CheckRootKey.NoRootAccess2 || mRootKey == CheckRootKey.MissingKey) {
            mResNeutralButton = R.string.general_Cancel;
        }

        return mResNeutralButton;
    }

    private void handlePositiveButton() {
        if (mRootKey == CheckRootKey.Acivated
                || mRootKey == CheckRootKey.NoRootAccess) {
            Intent intent = new Intent(mContext, DashboardContainerActivity.class);
            // CLEAR_TOP removes activities above an existing dashboard in the task instead of
            // stacking a new one, and finishing this activity keeps it from staying behind the
            // dashboard.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(intent);
            mActivity.finish();
        } else if (mRootKey == CheckRootKey.CancelRestore) {
            // Raises a static flag on RestoreFilesService before closing the screen; any other key
            // reaching this method does nothing.
            RestoreFilesService.forceStop = true;
            mActivity.finish();
        }
    }

    private void handleNegativeButton() {
        // Only MissingKey reacts to Cancel; for NoRootAccess2 the click does nothing here.
        if (mRootKey == CheckRootKey.MissingKey) {
            Intent intent = new Intent(mContext, DashboardContainerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(intent);
            mActivity.finish();
        }
    }

    private void handleNeutralButton() {
        if (mRootKey == CheckRootKey.MissingKey) {
            Intent intent = new Intent(mContext, DashboardContainerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(intent);
            mActivity.finish();

            WebViewUtil.showGooglePlayPage(mActivity, "com.obrono.gcloudbackuprootkey");
        } else {
            // Reached for NoRootAccess2: runs the root check again with this dialog as listener,
            // so the result arrives in onFinishCheckRoot.
            CheckRootKeyUtil.getInstance(mActivity).isAccessGiven(true, this);
        }
    }

    @Override
    public void onFinishCheckRoot(boolean isAccessGiven) {
        // On failure a fresh NoRootAccess2 dialog is built and shown, so the user can retry as
        // often as needed; on success nothing more happens here.
        if (!isAccessGiven) {
            RootKeyDialog.newInstance(mActivity)
                    .setRootKey(CheckRootKey.NoRootAccess2)
                    .build()
                    .show();
        }
    }
}
