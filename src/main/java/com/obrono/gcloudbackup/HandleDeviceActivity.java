/*
 * Decides what happens after login, depending on whether the account is bound to this device.
 * onCreate records a "LoginStatus" of 1 for the same device or 2 otherwise. It then either starts
 * the database restore or opens a replace-device dialog. Dialog and API callbacks route from
 * there: a successful replace goes to the restore screen, and a successful insert resets the login
 * flags, checks for an app update and the root key, then opens data selection. Permission results
 * are forwarded to the current replace dialog's button handlers, so that dialog must exist before
 * a permission request returns.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AppCompatActivity;

import com.obrono.Api.InsertDeviceApi;
import com.obrono.Entity.DeviceInfo;
import com.obrono.UI.Dialog.InsertDeviceDialog;
import com.obrono.UI.Dialog.ReplaceDeviceDialog;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.CheckAppVersion;
import com.obrono.Utility.CheckRootKeyUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.StorageUtil;
import com.obrono.timeline.IntentUtils;

public class HandleDeviceActivity extends AppCompatActivity {
    /**
     * Holds the activity itself so the anonymous callbacks can pass it as the context.
     */
    private HandleDeviceActivity mContext = this;
    private InsertDeviceDialog mInsertDeviceDialog;
    private ReplaceDeviceDialog mReplaceDeviceDialog;
    private G9SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);

        boolean iSameDevice = SharedPrefUtil.isSameDevice(mContext);

        mSharedPreferences.setPreferences("LoginStatus", iSameDevice ? 1 : 2);

        if (iSameDevice) {
            DatabaseRestoreActivity.start(mContext, true);
        } else {
            showReplaceDeviceDialog(null);
        }
    }

    /**
     * Dismisses any earlier replace dialog before building a new one, so the field holds at most
     * one. The callback can re-enter this method with a chosen device, which rebuilds the dialog
     * in place.
     */
    private void showReplaceDeviceDialog(DeviceInfo deviceInfo) {
        if (mReplaceDeviceDialog != null) {
            mReplaceDeviceDialog.dismiss();
        }

        mReplaceDeviceDialog = ReplaceDeviceDialog.newInstance(mContext).setDeviceInfoSelected(deviceInfo).setReplaceDeviceDialogCallBack(new ReplaceDeviceDialog.ReplaceDeviceDialogCallBack() {
            @Override
            public void onSuccess() {
                DatabaseRestoreActivity.start(mContext, true);
            }

            @Override
            public void onShowReplaceDevice(DeviceInfo deviceInfo) {
                showReplaceDeviceDialog(deviceInfo);
            }

            @Override
            public void onShowInsertDeviceDialog(DeviceInfo deviceInfo) {
                insertDevice(deviceInfo);
            }
        }).build();

        mReplaceDeviceDialog.show();
    }

    /**
     * Runs the insert-device API for the given device. On success it applies the same state reset
     * and navigation as a successful insert from the insert dialog.
     */
    private void insertDevice(DeviceInfo deviceInfo) {
        InsertDeviceApi.newInstance(mContext).setDeviceInfoSelected(deviceInfo).setReplaceDeviceApiCallBack(new InsertDeviceApi.InsertDeviceApiCallBack() {

            @Override
            public void onSuccess() {
                // Login status 0 and the restored and selection flags are written before the
                // update check, the root-key check and navigation to data selection.
                mSharedPreferences.setPreferences("LoginStatus", 0);
                mSharedPreferences.setPreferences("DataBaseRestored", true);
                mSharedPreferences.setPreferences("DataSelection", false);

                CheckAppVersion.getInstance(mContext).checkIfUpdate(true);

                checkRootKey();

                IntentUtils.startDataSelection(mContext);
            }

            @Override
            public void onFailed(DeviceInfo deviceInfo) {

            }
        }).start();
    }

    /**
     * Uses the same dismiss-and-rebuild pattern as the replace dialog. Its callbacks can switch to
     * the replace dialog or reopen this dialog with another device.
     */
    private void showInsertDeviceDialog(DeviceInfo deviceInfo) {
        if (mInsertDeviceDialog != null) {
            mInsertDeviceDialog.dismiss();
        }
        mInsertDeviceDialog = InsertDeviceDialog.newInstance(mContext).setDeviceInfoSelected(deviceInfo).setInsertDeviceDialogCallBack(new InsertDeviceDialog.InsertDeviceDialogCallBack() {
            @Override
            public void onSuccessInsert() {
                mSharedPreferences.setPreferences("LoginStatus", 0);
                mSharedPreferences.setPreferences("DataBaseRestored", true);
                mSharedPreferences.setPreferences("DataSelection", false);

                CheckAppVersion.getInstance(mContext).checkIfUpdate(true);

                checkRootKey();

                IntentUtils.startDataSelection(mContext);
            }

            @Override
            public void onSuccessReplace() {
                DatabaseRestoreActivity.start(mContext, true);
            }

            @Override
            public void onReplaceDevice(DeviceInfo deviceInfo) {
                showReplaceDeviceDialog(deviceInfo);
            }

            @Override
            public void onInsertDeviceDialog(DeviceInfo deviceInfo) {
                showInsertDeviceDialog(deviceInfo);
            }
        }).build();

        mInsertDeviceDialog.show();
    }

    /**
     * Marks the user as rooted only when the check returns ValidKey; any other status leaves the
     * flag untouched.
     */
    private void checkRootKey() {
        CheckRootKeyUtil mRootKeyUtil = CheckRootKeyUtil.getInstance(mContext);

        Enumeration.CheckRootKey status = mRootKeyUtil.checkRootKey("com.obrono.gcloudbackuprootkey");
        if (status == Enumeration.CheckRootKey.ValidKey) {
            mRootKeyUtil.vUpdateUserRootedFlag(true);
        }
    }

    /**
     * The context must be a FragmentActivity, or the cast throws ClassCastException. The new-task
     * and clear-task flags drop the existing back stack, and the calling activity is finished as
     * well.
     */
    public static void start(Context context) {
        FragmentActivity activity = (FragmentActivity) context;
        Intent intent = new Intent(context, HandleDeviceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        GSUtilities.addPermissionAsChecked(mContext, permissions);
        boolean isDenied = false;
        // Because i starts at 1 and is raised before the check, the first result makes it 2 and
        // the fifth makes it 6. A sixth result would make it 7 and break out of the loop.
        int i = 1;
        // only the first five results count towards a denial
        for (int grantResult : grantResults) {
            i++;
            if (i > 6) break;

            if (grantResult == PackageManager.PERMISSION_DENIED) {
                isDenied = true;
            }
        }

        // Both utilities are reset whether or not a permission was denied, before the result is
        // acted on.
        StorageUtil.restAll();
        CacheUtil.restAll();

        // A denial shows the phone-status permission prompt. Otherwise, request code 1 replays the
        // replace dialog's positive action and code 2 its negative action; any other code does
        // nothing.
        if (isDenied) {
            PermissionsUtil permissionsUtil = new PermissionsUtil(mContext);
            permissionsUtil.showGrantPhoneStatusPermissionDialog();
        } else {
            switch (requestCode) {
                case 1:
                    mReplaceDeviceDialog.onPositiveActionClicked();
                    break;
                case 2:
                    mReplaceDeviceDialog.onNegativeActionClicked();
                    break;
            }
        }
    }
}
