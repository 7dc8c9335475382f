/*
 * Switches the app's current device to a chosen device and, unless DeviceInfoUtil reports the main
 * device once the new id is stored, fetches that device's backed-up databases in a background
 * task. A caller builds an instance with newInstance, then calls setCallBack, setDeviceInfo and
 * setDevicePosition, and finally startSwitch, which reads all three. The task steps share
 * mAsyncIsCanceled and mStatusHandleSwitchDevice: doInBackground sets the status, onCancel can
 * force it to CANCELED, and onPostExecute turns it into one callback. On every failure or cancel,
 * handleOnCancel deletes the local database file and puts back the previous current device id.
 */
package com.obrono.Utility;

import android.content.DialogInterface;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements OnCancelListener so that a cancel raises the shared flag and restores the previous
 * device at once.
 */
public class HandleSwitchDevice extends CustomAsyncTask implements DialogInterface.OnCancelListener {

    private RestoreFilesManager mRestoreFilesManager;
    private BaseActivity mContext;
    private G9Log mLog;
    /**
     * Flag shared between the cancel listener and the background work, and also passed to the
     * restore manager. It is created in onPreExecute.
     */
    private AtomicBoolean mAsyncIsCanceled;
    private MaterialDialog mProgress;
    private String mDeviceId;
    /**
     * Device id in use before the switch. handleOnCancel falls back to it.
     */
    private String mLastSelectedDeviceID;
    /**
     * Set in doInBackground. handleOnCancel deletes it on failure, so it stays null until the task
     * runs.
     */
    private File mCurrentDbFile;
    private StatusHandleSwitchDevice mStatusHandleSwitchDevice;
    private HandleSwitchDeviceCallBack mHandleSwitchDeviceCallBack;
    private DeviceInfo mDeviceInfo;
    private FileListingManager mFileListingManager;
    private int mDevicePosition;

    public interface HandleSwitchDeviceCallBack {

        void onSuccessSwitchDevice(DeviceInfo deviceInfo, int devicePosition);

        void onFailureSwitchDevice(StatusHandleSwitchDevice statusHandleSwitchDevice);
    }

    public static HandleSwitchDevice newInstance(BaseActivity context) {
        return new HandleSwitchDevice(context);
    }

    private HandleSwitchDevice(BaseActivity context) {
        mContext = context;
        mLog = new G9Log().prepareLogSession(getClass());
        mStatusHandleSwitchDevice = StatusHandleSwitchDevice.NOT_SET;
        mDeviceId = DeviceInfoUtil.getMainDeviceId(mContext);
    }

    public HandleSwitchDevice setCallBack(HandleSwitchDeviceCallBack callBack) {
        mHandleSwitchDeviceCallBack = callBack;
        return this;
    }

    public HandleSwitchDevice setDeviceInfo(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        return this;
    }

    public HandleSwitchDevice setDevicePosition(int devicePosition) {
        mDevicePosition = devicePosition;
        return this;
    }

    public HandleSwitchDevice startSwitch() {
        String deviceId = mDeviceInfo.getDeviceID();
        // On a fresh instance mDeviceId still holds the main device id from the constructor, so
        // that becomes the fallback.
        mLastSelectedDeviceID = mDeviceId;
        mDeviceId = deviceId;
        // The new id is stored before the isMainDevice test, so the test sees the target device.
        DeviceInfoUtil.setCurrentDeviceId(mContext, deviceId);
        if (DeviceInfoUtil.isMainDevice(mContext)) {
            // A main-device switch needs no download, so the callback fires at once with no task
            // and no progress dialog.
            mHandleSwitchDeviceCallBack.onSuccessSwitchDevice(mDeviceInfo, mDevicePosition);
        } else {
            boolean isConnected = NetworkUtil.isConnected(mContext);
            if (!isConnected) {
                ToastUtil.showNoInternet(mContext);
                // mCurrentDbFile is still null here, so only the device id is reverted. No failure
                // callback is sent on this path.
                handleOnCancel();
            } else {
                // Both managers are built for the target device id. getDeviceDatabaseLink relies
                // on them.
                mRestoreFilesManager = new RestoreFilesManager(mContext, mDeviceId);
                mFileListingManager = new FileListingManager(mContext, mDeviceId);
                start();
            }
        }
        return this;
    }

    @Override
    protected void onPreExecute() {
        // A new flag for each run, so a cancel from an earlier run does not carry over.
        mAsyncIsCanceled = new AtomicBoolean(false);
        mProgress = MaterialDialog.getProgressDialog(mContext);
        mProgress.show();
    }

    @Override
    protected void doInBackground() {
        String currentDbName = DeviceDatabaseUtil.getMainDBName(mContext);
        // The expected local database path, <dataDir>/databases/<name>. The restore is expected to
        // write this file.
        mCurrentDbFile = new File(mContext.getApplicationInfo().dataDir + "/databases/" + currentDbName);
        boolean success = getDeviceDatabaseLink();
        // Cancel is checked first, so a cancel reports CANCELED even when the download also
        // failed.
        if (mAsyncIsCanceled.get()) {
            mStatusHandleSwitchDevice = StatusHandleSwitchDevice.CANCELED;
        } else if (!success) {
            mStatusHandleSwitchDevice = StatusHandleSwitchDevice.FAILED_GETTING_DATABASE;
        } else {
            // A successful listing is not enough. The database file must also exist after the
            // restore; otherwise the status is DATABASE_NOT_EXISTS.
            if (mCurrentDbFile != null && mCurrentDbFile.exists()) {
                mStatusHandleSwitchDevice = StatusHandleSwitchDevice.SUCCESS;
                DeviceDatabaseUtil.setCurrentDb(mContext, currentDbName);
            } else {
                mStatusHandleSwitchDevice = StatusHandleSwitchDevice.DATABASE_NOT_EXISTS;
            }
        }
    }

    @Override
    protected void onPostExecute() {
        // Checked again because a cancel can arrive after doInBackground has already set another
        // status.
        if (mAsyncIsCanceled.get()) {
            mStatusHandleSwitchDevice = StatusHandleSwitchDevice.CANCELED;
        }
        switch (mStatusHandleSwitchDevice) {
            case NOT_SET:
            case FAILED_GETTING_DATABASE:
            case DATABASE_NOT_EXISTS:
            case CANCELED:
                // The id is reverted before the failure callback, so the callback sees the
                // previous device as current.
                handleOnCancel();
                mHandleSwitchDeviceCallBack.onFailureSwitchDevice(mStatusHandleSwitchDevice);
                break;
            case SUCCESS:
                mHandleSwitchDeviceCallBack.onSuccessSwitchDevice(mDeviceInfo, mDevicePosition);
                break;
            default:
                break;
        }
        // The dialog is dismissed after every outcome.
        mProgress.dismiss();
    }

    private void handleOnCancel() {
        if (mCurrentDbFile != null && mCurrentDbFile.exists()) {
            mCurrentDbFile.delete();
        }
        // Falls back to the main device id when no previous id was recorded.
        mDeviceId = GSUtilities.isNullOrEmpty(mLastSelectedDeviceID) ? DeviceInfoUtil.getMainDeviceId(mContext) : mLastSelectedDeviceID;
        DeviceInfoUtil.setCurrentDeviceId(mContext, mDeviceId);
    }


    /**
     * Lists the backed-up databases of the selected device and restores the needed ones locally
     */
    private boolean getDeviceDatabaseLink() {
        try {
            // Configures the managers for one bulk listing of the "100" path without latest
            // versions. The listing call then uses these settings.
            mRestoreFilesManager.bSingleFileRequested = true;
            mFileListingManager.enumListingFileType = Enumeration.ListingFileType.BulkListing;
            mFileListingManager.sFilePath = "100";
            mFileListingManager.bGetLatestVersion = false;
            ArrayList<FileInfo> listFiles = mFileListingManager.arListFiles(false);
            // A null listing or a cancel during listing returns false, which becomes
            // FAILED_GETTING_DATABASE unless the cancel flag wins.
            if (listFiles != null && !mAsyncIsCanceled.get()) {
                File currExportedDB = new File(mContext.getApplicationInfo().dataDir + "/databases/" + getDeviceExportedDBName(mDeviceId));
                ArrayList<FileInfo> listFileToRestore = new ArrayList<>();
                for (FileInfo fileInfo : listFiles) {
                    String fileName = fileInfo.getFileName();
                    boolean isDatabaseVer5 = fileName.equals("upload_version5.db");
                    boolean isDatabaseVer4 = fileName.equals("upload.db");
                    boolean isDatabasesExported = fileName.equals("dataexported.db");
                    // Example: a listing of upload.db and dataexported.db always queues upload.db.
                    // It queues dataexported.db only when the exported database is not already on
                    // disk.
                    if (isDatabaseVer5 || isDatabaseVer4 || (isDatabasesExported && !currExportedDB.exists())) {
                        listFileToRestore.add(fileInfo);
                    }
                }
                // An empty selection still returns true. doInBackground then decides by whether
                // the database file exists.
                if (!listFileToRestore.isEmpty()) {
                    mRestoreFilesManager.alFileInfo.addAll(listFileToRestore);
                    mRestoreFilesManager.vRestoreDBToSDCard(false, mAsyncIsCanceled);
                }
                return true;
            }
            return false;
        } catch (Exception ex) {
            mLog.e("getDeviceDatabaseLink", ex);
        }
        return false;
    }

    private String getDeviceExportedDBName(String deviceId) {
        // The main-device test reads the stored current device, not the argument. For a non-main
        // device "abc" the name is "abc_GCloudDB_ExportedData".
        return DeviceInfoUtil.isMainDevice(mContext) ? "GCloudDB_ExportedData" : deviceId + "_GCloudDB_ExportedData";
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Raises the flag the restore can see. onPostExecute later reports CANCELED and calls
        // handleOnCancel a second time.
        mAsyncIsCanceled.set(true);
        mStatusHandleSwitchDevice = StatusHandleSwitchDevice.CANCELED;
        handleOnCancel();
    }

    /**
     * Maps each outcome to a user message resource. NOT_SET and CANCELED share the
     * unexpected-error text, and both database failures share the no-backup text. SUCCESS uses the
     * no-argument constructor, so its id stays 0.
     */
    public enum StatusHandleSwitchDevice {
        NOT_SET(R.string.failed_switch_device_unexpected_error),
        CANCELED(R.string.failed_switch_device_unexpected_error),
        FAILED_GETTING_DATABASE(R.string.failed_switch_device_no_backup),
        DATABASE_NOT_EXISTS(R.string.failed_switch_device_no_backup),
        SUCCESS;

        private int resMessageId;

        StatusHandleSwitchDevice() {
        }

        StatusHandleSwitchDevice(int resMessageId) {
            this.resMessageId = resMessageId;
        }

        public int getResMessageId() {
            return resMessageId;
        }
    }

}
