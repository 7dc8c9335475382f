/*
 * Registers the selected device with the account as a background task, behind a progress dialog
 * that cannot be cancelled. The background step copies the device id, the phone's identifiers,
 * connection type, model, manufacturer, Android version and locale into the UserManager. It then
 * calls insertDevice on it and, on error code 0, re-authenticates the user. The post-run hook
 * hides the progress dialog, then either reports success or reports failure with the selected
 * device and shows an error dialog chosen by the manager's error code. Call setDeviceInfoSelected
 * and the callback setter before the task runs.
 */
package com.obrono.Api;

import android.os.Build;
import android.os.SystemClock;
import androidx.fragment.app.FragmentActivity;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.ErrorCode;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.ErrorDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.WebViewUtil;
import com.obrono.gcloudbackup.R;

import java.util.Locale;

public class InsertDeviceApi extends CustomAsyncTask {

    public interface InsertDeviceApiCallBack {
        void onSuccess();

        void onFailed(DeviceInfo deviceInfoSelected);
    }

    private FragmentActivity mContext;
    private InsertDeviceApiCallBack mInsertDeviceApiCallBack;
    /**
     * Set only when the manager reports error code 0; any other outcome, including an exception,
     * counts as failure.
     */
    private boolean mSuccessInsert;
    private DeviceInfo mDeviceInfoSelected;
    private UserManager mUserManager;
    private G9Utility mUtility;
    private MaterialDialog mErrorDialog;
    private MaterialDialog mProgressDialog;
    /**
     * Guards the single retry after error 1011, so the recursion in insertDevice stops after one
     * extra attempt.
     */
    private boolean mIsXmlParsingError = false;
    private G9Log mLog;

    public static InsertDeviceApi newInstance(FragmentActivity context) {
        return new InsertDeviceApi(context);
    }

    private InsertDeviceApi(FragmentActivity context) {
        mContext = context;
        mUserManager = new UserManager(mContext);
        mUtility = new G9Utility(mContext);
        mLog = new G9Log().prepareLogSession(getClass());
    }

    public InsertDeviceApi setDeviceInfoSelected(DeviceInfo deviceInfo) {
        mDeviceInfoSelected = deviceInfo;
        return this;
    }

    public InsertDeviceApi setReplaceDeviceApiCallBack(InsertDeviceApiCallBack callBack){
        mInsertDeviceApiCallBack = callBack;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Clears an error dialog left by an earlier run of this instance before the progress
        // dialog is shown.
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
        }

        mProgressDialog = MaterialDialog.getProgressDialog(mContext);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected void doInBackground() {
        prepareRequest();
        insertDevice();
    }

    private void prepareRequest() {
        mUserManager.sDeviceID = mDeviceInfoSelected.getDeviceID();
        mUserManager.sIMEI = mUtility.sGetPhoneIMEI();
        mUserManager.sSerialNumber = mUtility.sGetPhoneSerialNumber();
        mUserManager.sConnectionType = mUtility.sGetConnectionType();
        mUserManager.sModelNumber = Build.MODEL;
        mUserManager.sManufacturer = Build.MANUFACTURER;
        mUserManager.sAndroidVersion = Build.VERSION.RELEASE;
        // A fixed value rather than a reading taken from the battery.
        mUserManager.sBatteryLevel = String.valueOf(30);
        mUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
    }

    private void insertDevice() {
        try {
            mUserManager.insertDevice();
            if (mUserManager.nErrorCode == 0) {
                mSuccessInsert = true;
                mIsXmlParsingError = false;
                try {
                    // A failed re-authentication is only printed and does not undo the successful
                    // insert.
                    mUserManager.authenticateUser(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (CustomExceptions e) {
            // Retry once after an XML parsing error
            if (e.getErrorCode() == 1011 && !mIsXmlParsingError) {
                // Example: the first 1011 sets the flag, waits 5 seconds and calls insertDevice
                // again; a second 1011 finds the flag set and returns, leaving mSuccessInsert
                // false. Any other CustomExceptions code ends the attempt the same way.
                mIsXmlParsingError = true;
                SystemClock.sleep(5000);
                insertDevice();
            }
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        mProgressDialog.dismiss();
        if (mSuccessInsert) {
            mInsertDeviceApiCallBack.onSuccess();
        } else {
            // The caller is notified before the error dialog is built and shown.
            mInsertDeviceApiCallBack.onFailed(mDeviceInfoSelected);
            // Error 1059 gets the devices-limit dialog, whose purchase action hands off to
            // WebViewUtil; every other code goes to ErrorDialog with that code.
            if (mUserManager.nErrorCode == 1059)
                mErrorDialog = MaterialDialog.newInstance(mContext)
                        .setMessage(ErrorCode.DevicesLimitExceeded.getMessage())
                        .setTitle(ErrorCode.DevicesLimitExceeded.getTitle())
                        .setNegativeAction(mContext.getString(R.string.general_Cancel))
                        .setPositiveAction(mContext.getString(R.string.title_purchase))
                        .setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                            @Override
                            public void onPositiveActionClicked() {
                                mErrorDialog.dismiss();
                                WebViewUtil.showAvangatePage(mContext);
                            }

                            @Override
                            public void onNegativeActionClicked() {
                                mErrorDialog.dismiss();
                            }
                        })
                        .build();
            else {
                mErrorDialog = ErrorDialog.newInstance(mContext)
                        .setErrorCode(mUserManager.nErrorCode);
            }
            mErrorDialog.show();
        }
    }

}
