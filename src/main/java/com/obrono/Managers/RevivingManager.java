/*
 * Restores exported SMS, contact and call log data after sign-in, as a background task that lists
 * the backed-up files and then hands them to the download screen. The constructor reads two
 * preference flags that decide in startIfNeed whether to run this task or only start migration.
 * After the background listing, onPostExecute picks one of three ways: finish at once, restore
 * without asking, or ask through a dialog. When SMS files are part of the restore and this app is
 * not the default SMS app, the user is first asked to switch it, and the list may lose its SMS
 * entry. A static flag stops a second run while one is active.
 */
package com.obrono.Managers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Telephony;
import androidx.fragment.app.FragmentActivity;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.FileInfo;
import com.obrono.GService.MigrationServices;
import com.obrono.UI.Dialog.ChangeSmsApp;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.RestoreExportedDataDialog;
import com.obrono.Utility.CursorUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ListUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.VersionUtil;
import com.obrono.gcloudbackup.DownloadActivity;
import com.obrono.gcloudbackup.R;

import java.util.ArrayList;

public class RevivingManager extends CustomAsyncTask implements MaterialDialog.MaterialDialogCallBack, ChangeSmsApp.ChangeSmsAppCallBack {
    /**
     * Set in onPreExecute and cleared by finishReviving, the delayed runnable in startReviving, or
     * a final handler message; startIfNeed will not start a second run while it is true.
     */
    private static boolean revivingInstanceIsRunning = false;
    private final DataStorage mDataStorage;
    private boolean mIsStartReviveing;
    private boolean mIsStartMigration;
    private boolean mIsForceRestore;
    private boolean mIsSMSPerRequested;
    private FragmentActivity mActivity;
    private Context mContext;
    private G9SharedPreferences mSharedPreferences;
    private G9Log mLog;
    private MaterialDialog mProgressDialog;
    private MaterialDialog mDialog;
    private ArrayList<FileInfo> mExportedFiles;
    private ArrayList<FileInfo> mFilesListToRestore;

    public RevivingManager(Context context) {
        mContext = context;
        // The context must be a FragmentActivity, or this cast throws; dialogs and
        // startActivityForResult depend on it.
        mActivity = (FragmentActivity) mContext;
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mLog = new G9Log().prepareLogSession(RevivingManager.class);
        mProgressDialog = MaterialDialog.getProgressDialog(mContext).setCancelable(false).setCanceledOnTouchOutside(false);
        //Check if Reviving was started, if it did restart it
        mIsStartMigration = !mSharedPreferences.getPreferences("IsAllMigrated", true);
        mIsStartReviveing = mSharedPreferences.getPreferences("UserSignedIn", false);
        mDataStorage = new DataStorage(mContext).openDBConnection();
    }

    public RevivingManager startIfNeed() {
        mLog.Log("RevivingManager :: startIfNeed :: mIsStartReviveing = " + mIsStartReviveing + " , mIsStartMigration = " + mIsStartMigration);
        // When reviving is wanted but a run is already active, control falls to the migration
        // branch, so migration can still start in that case.
        if (mIsStartReviveing && !revivingInstanceIsRunning) {
            start();
        } else if (mIsStartMigration) {
            MigrationServices.start(mContext, true);
        }
        return this;
    }

    public static RevivingManager newInstance(Context context) {
        return new RevivingManager(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.show();
        revivingInstanceIsRunning = true;
    }

    @Override
    protected void doInBackground() {
        //set Exported Files to restore
        //Check if SMS is a part of restore
        try {
            // The order matters: the folder list must exist before generateFilesLists walks it,
            // and the SMS and force checks need the filled restore list.
            setExportedFiles();
            generateFilesLists();
            if(!ListUtil.isEmpty(mFilesListToRestore)){
                setIsSMSPermissionRequested();
                isForceRestore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        mProgressDialog.dismiss();
        // Nothing to restore clears the sign-in flag at once; a forced restore skips the dialog;
        // otherwise the user chooses in RestoreExportedDataDialog, whose buttons lead to the two
        // callbacks below.
        if (ListUtil.isEmpty(mFilesListToRestore)) {
            finishReviving();
        } else if (mIsForceRestore) {
            prepareDownloadService();
        } else {
            mDialog = RestoreExportedDataDialog.newInstance(mContext);
            mDialog.setCallBack(this).show();
        }
    }

    /**
     * For the AOS flavor a restore is never forced. Otherwise it is forced on a different device,
     * or when the device has 5 raw contacts or fewer; for example a same-device phone with 3
     * contacts is forced, one with 40 is not.
     */
    private void isForceRestore() {
        if (GSUtilities.isAOSFlavor()) {
            mIsForceRestore = false;
        }else {
            boolean isSameDevice = SharedPrefUtil.isSameDevice(mContext);
            if (!isSameDevice) {
                mIsForceRestore = true;
            }
            else if (getNumberOfContacts() <= 5) {
                mIsForceRestore = true;
            }else{
                mIsForceRestore = false;
            }
        }
    }

    @Override
    public void onPositiveActionClicked() {
        // The download or SMS-switch step starts before the dialog is closed; a failure while
        // dismissing is only printed.
        prepareDownloadService();
        try {
            mDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNegativeActionClicked() {
        finishReviving();
        try {
            mDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts rows in the raw contacts table; a null cursor or any query failure yields 0, which
     * makes a restore forced in isForceRestore.
     */
    private int getNumberOfContacts() {
        Cursor cursorContact = null;
        try {
            cursorContact = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null,null, null, null);
            return cursorContact == null ? 0 : cursorContact.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtil.close(cursorContact);
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setIsSMSPermissionRequested() {
        // Below KitKat the flag stays false and no SMS-app switch is asked for.
        if (VersionUtil.upperKitkat()) {
            String myPackageName = Telephony.Sms.getDefaultSmsPackage(mContext);
            // If this app is already the default SMS app no switch is needed; otherwise the flag
            // is set when any file name contains the localized SMS label or "jsonmessages",
            // ignoring case.
            if (myPackageName != null && myPackageName.equals(mContext.getPackageName())) {
                mIsSMSPerRequested = false;
            } else {
                mLog.Log("DownloadActivity ::CheckIFDefaulSMS:: Android Version = " + String.valueOf(Build.VERSION_CODES.KITKAT));
                for (FileInfo fileInfo : mFilesListToRestore) {
                    if (fileInfo.getFileName().toLowerCase().contains(mContext.getString(R.string.setting_SMS).toLowerCase()) || fileInfo.getFileName().toLowerCase().contains("jsonmessages")) {
                        mIsSMSPerRequested = true;
                        mLog.Log("DownloadActivity ::CheckIFDefaulSMS:: Restore has SMS = true");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds three folder entries, one per exported data type, each marked as a folder so
     * generateFilesLists lists its contents rather than restoring the entry itself.
     */
    public void setExportedFiles() {
        mExportedFiles = new ArrayList<>();
        mExportedFiles.add(getExportedFileInfo("SMS", "30"));
        mExportedFiles.add(getExportedFileInfo("contact", "10"));
        mExportedFiles.add(getExportedFileInfo("call log", "20"));
    }

    private FileInfo getExportedFileInfo(String fileName, String filePath) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setIsFolder(true);
        fileInfo.setIsLatestVersion(true);
        // Paths take the form "1/" plus the given code, so the SMS folder becomes "1/30".
        fileInfo.setFilePath("1/" + filePath);
        fileInfo.setFileName(fileName);
        fileInfo.setDeviceId("");
        return fileInfo;
    }

    private void generateFilesLists() {
        // A single listing manager is reused for every folder; its fields are reset for each
        // folder before the loop below.
        FileListingManager fileListingManager = new FileListingManager(mContext);
        mFilesListToRestore = new ArrayList<>();
        //run list files request for each exported data folder
        for (FileInfo oFileInfo : mExportedFiles) {
            if (!oFileInfo.isFolder()) {
                mFilesListToRestore.add(oFileInfo);
            } else {
                fileListingManager.enumListingFileType = Enumeration.ListingFileType.BulkListing;
                fileListingManager.mDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
                fileListingManager.sFilePath = oFileInfo.getFilePath();
                fileListingManager.bGetLatestVersion = oFileInfo.getIsLatestVersion();
                fileListingManager.ignoreCaseSensitive = false;
                fileListingManager.sNextMarker = "";
                int numberOfAttempts = 0;
                // repeat while next marker is not null and failed attempts have not passed the limit
                while (numberOfAttempts <= 3 && fileListingManager.sNextMarker != null) {
                    try {
                        ArrayList<FileInfo> FilesList = fileListingManager.arListFiles(false);
                        //clear the device id of the listed files
                        for (FileInfo info : FilesList) {
                            // The device id is cleared on every listed file, as with the folder
                            // entries built in getExportedFileInfo.
                            info.setDeviceId("");
                        }
                        switch (fileListingManager.enumListingFileError) {
                            case Success:
                            case NotBackedUp:
                                if (!ListUtil.isEmpty(FilesList)) {
                                    mFilesListToRestore.addAll(FilesList);
                                }
                                break;
                            case NotConnected:
                            case SOAPError:
                            case XMLParsingError:
                                // Connection and parsing errors wait 2 seconds on the listing
                                // manager's monitor before the next attempt; wait needs that lock
                                // to be held.
                                synchronized (fileListingManager) {
                                    fileListingManager.wait(2000L);
                                }
                                break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (fileListingManager.enumListingFileError != Enumeration.ListingFileError.Success) {
                            numberOfAttempts++;
                        }
                    }
                }
            }
        }
    }

    private void prepareDownloadService() {
        // With SMS in the restore and this app not the default SMS app, ChangeSmsApp is shown and
        // its callbacks decide what follows; otherwise the download starts directly.
        if (mIsSMSPerRequested) {
            ChangeSmsApp.showInstance((FragmentActivity) mContext, this);
        } else {
            startReviving();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onChangeSmsApp() {
        String myPackageName = Telephony.Sms.getDefaultSmsPackage(mContext);
        // The current default SMS package is saved before asking Android to make this app the
        // default; the request uses code 2000 and onActivityResult takes the resulting code.
        mSharedPreferences.setPreferences("Default_SMSApp", myPackageName);
        Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
        intent.putExtra("package", mContext.getPackageName());
        mActivity.startActivityForResult(intent, 2000);
    }


    @Override
    public void onCancelChangeSmsApp() {
        // On a forced restore the first file whose name contains "messages" is removed and the
        // restore goes on without SMS; otherwise the restore dialog is shown again. The loop
        // breaks right after removing, so the list is not iterated further once changed.
        if (mIsForceRestore) {
            for (FileInfo fileInfo : mFilesListToRestore) {
                if (fileInfo.getFileName().toLowerCase().contains("messages") || fileInfo.getFileName().toLowerCase().contains("jsonmessages")) {
                    mFilesListToRestore.remove(fileInfo);
                    mLog.Log("DownloadActivity ::onCancelChangeSmsApp:: GCloud is not the Default SMS app, Deleting the SMS from Restore");
                    break;
                }
            }
            startReviving();
        } else {
            mDialog = RestoreExportedDataDialog.newInstance(mContext);
            mDialog.setCallBack(this).show();
        }

    }

    public void onActivityResult(final int resultCode) {
        // Runs on a new thread. Success or a cancel reported while this app is already the default
        // SMS package both go on with the full list; any other cancel removes the first file whose
        // name contains "messages" and goes on; other result codes do nothing.
        Thread thread = new Thread(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void run() {
                boolean isSMSChanged = false;
                String defaultSMSApp = Telephony.Sms.getDefaultSmsPackage(mContext);
                if (defaultSMSApp != null && defaultSMSApp.equals("com.obrono.gcloudbackup") && resultCode == Activity.RESULT_CANCELED) {
                    isSMSChanged = true;
                }
                if (resultCode == Activity.RESULT_OK || isSMSChanged) {
                    mLog.Log("DownloadActivity ::onActivityResult:: GCloud is now Default SMS app");
                    startReviving();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    for (FileInfo fileInfo : mFilesListToRestore) {
                        if (fileInfo.getFileName().toLowerCase().contains("messages") || fileInfo.getFileName().toLowerCase().contains("jsonmessages")) {
                            mFilesListToRestore.remove(fileInfo);
                            mLog.Log("DownloadActivity ::onActivityResult:: GCloud is not the Default SMS app, Deleting the SMS from Restore");
                            break;
                        }
                    }
                    startReviving();
                }
            }
        });
        thread.start();
    }

    private void startReviving() {
        // Posted to the handler with a 300 ms delay. The runnable replaces the progress dialog so
        // later handler messages dismiss this one, stores the restore list in the database before
        // DownloadActivity starts, and then clears the running flag.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = MaterialDialog.getProgressDialog(mActivity, R.string.nowReviving).setCancelable(false);
                mDataStorage.vWriteRestoreList(mFilesListToRestore);
                DownloadActivity.start(mContext, DeviceInfoUtil.getMainDeviceId(mContext), true, null);
                revivingInstanceIsRunning = false;
            }
        }, 300);
    }

    /**
     * Clearing UserSignedIn keeps later startIfNeed calls from reviving again; migration starts
     * only if it was pending when this object was built.
     */
    private void finishReviving() {
        mSharedPreferences.setPreferences("UserSignedIn", false);
        if (mIsStartMigration) {
            MigrationServices.start(mContext, true);
        }
        revivingInstanceIsRunning = false;
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // msg.what is read as an ordinal of ServiceHandlerMessage; a value out of range
                // throws and is only printed.
                Enumeration.ServiceHandlerMessage handlerMessage = Enumeration.ServiceHandlerMessage.values()[msg.what];
                switch (handlerMessage) {
                    // Each of these four messages ends a run the same way: dismiss progress, clear
                    // the sign-in flag, call GSUtilities.ReturnDefaultSMSApp, and clear the
                    // running flag. Other messages are ignored.
                    case RestoreFileCompleted:
                    case ConnectionFailed:
                    case RestoreError:
                    case GeneralError:
                        mProgressDialog.dismiss();
                        mSharedPreferences.setPreferences("UserSignedIn", false);
                        GSUtilities.ReturnDefaultSMSApp(mContext);
                        revivingInstanceIsRunning = false;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
