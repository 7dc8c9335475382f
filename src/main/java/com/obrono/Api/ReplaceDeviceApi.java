/*
 * Replaces a chosen registered device with this phone on a background task, behind a progress
 * dialog the user cannot dismiss. The caller builds it with newInstance and the chained setters.
 * prepareRequest fills the UserManager's request fields with this phone's details, then
 * replaceDevice calls the server and, on success, authenticates again. Error code 1011, treated as
 * an XML parsing error, is retried once after five seconds. onPostExecute closes the dialog and
 * calls onSuccess, or calls onFailed and shows an ErrorDialog with the stored error code.
 */
package com.obrono.Api;

import android.os.Build;
import android.os.SystemClock;
import androidx.fragment.app.FragmentActivity;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.ErrorDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;

import java.util.Locale;

public class ReplaceDeviceApi extends CustomAsyncTask {
    private DeviceInfo mDeviceInfoSelected;
    private ReplaceDeviceApiCallBack mReplaceDeviceApiCallBack;
    private FragmentActivity mContext;
    private UserManager mUserManager;
    private G9Utility mUtility;
    private G9Log mLog;

    private ErrorDialog mErrorDialog;
    private MaterialDialog mProgressDialog;

    /**
     * Limits the 1011 retry to one per run; it is cleared only when a replace succeeds.
     */
    private boolean mIsXmlParsingError = false;
    /**
     * Set only after the server returns error code 0; onPostExecute branches on it alone.
     */
    private boolean mSuccessReplace;

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static ReplaceDeviceApi newInstance(FragmentActivity context) {
        return new ReplaceDeviceApi(context);
    }

    private ReplaceDeviceApi(FragmentActivity context) {
        this.mContext = context;
        this.mUserManager = new UserManager(mContext);
        this.mUtility = new G9Utility(mContext);
        this.mLog = new G9Log().prepareLogSession(getClass());
    }

    /*Init Session Parameters*/
    public ReplaceDeviceApi setDeviceInfoSelected(DeviceInfo deviceInfoSelected) {
        this.mDeviceInfoSelected = deviceInfoSelected;
        return this;
    }

    public ReplaceDeviceApi setReplaceDeviceApiCallBack(ReplaceDeviceApiCallBack callBack) {
        this.mReplaceDeviceApiCallBack = callBack;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Closes an error dialog left by an earlier failed run of this instance before showing
        // progress.
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
        }
        mProgressDialog = MaterialDialog.getProgressDialog(mContext);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected void doInBackground() {
        // The device fields are filled before the replace request is sent.
        prepareRequest();
        replaceDevice();
    }

    private void prepareRequest() {
        mUserManager.sDeviceID = mDeviceInfoSelected.getDeviceID();
        mUserManager.sIMEI = mUtility.sGetPhoneIMEI();
        mUserManager.sSerialNumber = mUtility.sGetPhoneSerialNumber();
        mUserManager.sConnectionType = mUtility.sGetConnectionType();
        mUserManager.sModelNumber = Build.MODEL;
        mUserManager.sManufacturer = Build.MANUFACTURER;
        mUserManager.sAndroidVersion = Build.VERSION.RELEASE;
        mUserManager.sBatteryLevel = String.valueOf(30);
        // Sends the default locale's display name, not its language code.
        mUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
    }

    private void replaceDevice() {
        try {
            mUserManager.replaceDevice(mDeviceInfoSelected);

            // An error code of 0 counts as success; a failure in the following authentication is
            // only logged and does not undo it.
            if (mUserManager.nErrorCode == 0) {
                mIsXmlParsingError = false;
                mSuccessReplace = true;
                try {
                    mUserManager.authenticateUser(true);
                } catch (Exception e) {
                    mLog.e("Replace device", e);
                    e.printStackTrace();
                }
            }
        } catch (CustomExceptions e) {
            // The code is kept for the ErrorDialog. A first 1011 sleeps 5000 ms on the background
            // thread and calls this method again, and a second 1011 ends the attempts.
            mUserManager.nErrorCode = e.getErrorCode();
            // retry once after an XML parsing error
            if (e.getErrorCode() == 1011 && !mIsXmlParsingError) {
                mIsXmlParsingError = true;
                SystemClock.sleep(5000);
                replaceDevice();
            }
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        mProgressDialog.dismiss();
        // Failure is reported to the callback before the error dialog is shown.
        if (mSuccessReplace) {
            mReplaceDeviceApiCallBack.onSuccess();
        } else {
            mReplaceDeviceApiCallBack.onFailed(mDeviceInfoSelected);
            mErrorDialog = ErrorDialog.newInstance(mContext).setErrorCode(mUserManager.nErrorCode);
            mErrorDialog.show();
        }
    }

    public interface ReplaceDeviceApiCallBack {
        void onSuccess();

        void onFailed(DeviceInfo selectedDevice);
    }
}
