package com.obrono.Managers;

import android.content.Context;

import com.obrono.Entity.BackupStatus;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackUpManager {

    private G9Log mG9Log;
    private BaseActivity mContext;
    private static List<Enumeration.FolderType> sFolderTypeScanner;

    public BackUpManager(BaseActivity ctx) {
        mContext = ctx;
        mG9Log = new G9Log();
        mG9Log.prepareLogSession(this.getClass());
    }

    public void manage() {

        mG9Log.Log("BackUpManager:: manage ::Start");

        if (BackupServiceUtil.isBackupRunning(mContext)) {
            mG9Log.Log("BackUpManager:: manage ::Backup service is running.");
            stopBackup();

        } else {

            if (!validateUserSelection()) {
                UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.BACKUP_FOLDER_ERROR);
                return;
            }
			// backup isn't running
            mG9Log.Log("BackUpManager:: manage ::Backup service isn't running.");
            Enumeration.Connection mConnType = GSUtilities.IsWiFiConnection(mContext);
            boolean isBatteryLow = GSUtilities.getBatteryLevel(mContext) < 30.0f;
			// to make a refresh for battery state and preparing it to charging service
            GSUtilities.checkChargingState(mContext);
            // check if the connection is good start the backup process
            if ((mConnType == Enumeration.Connection.WiFi) || (mConnType == Enumeration.Connection.NotConnected)) {

                if (isBatteryLow && !BackupSettingUtil.isCharging(mContext))
                    showBatteryLevelLowDialog();
                else
                    startBackup();
            } else {
                goCheckIf3GisRuning();
            }
        }
    }

    private void goCheckIf3GisRuning() {

        final MaterialDialog materialDialog = MaterialDialog.newInstance(mContext).setTitle(R.string.Upload_On_3G_Dialog_Title).setMessage(R.string.Upload_On_3G_Dialog_MSG);
        materialDialog.setPositiveAction(R.string.general_OK).setNegativeAction(R.string.general_Cancel).build()
                .setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                    @Override
                    public void onPositiveActionClicked() {
                        startBackup();
                    }

                    @Override
                    public void onNegativeActionClicked() {
                        materialDialog.dismiss();
                    }
                }).show();
    }

    private void showBatteryLevelLowDialog() {

        final MaterialDialog materialDialog = MaterialDialog.newInstance(mContext).setTitle(R.string.Upload_On_3G_Dialog_Title).setMessage(R.string.battery_level_less_30);
        materialDialog.setPositiveAction(R.string.general_OK).setNegativeAction(R.string.general_Cancel).build()
                .setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                    @Override
                    public void onPositiveActionClicked() {
                        startBackup();
                    }

                    @Override
                    public void onNegativeActionClicked() {
                        materialDialog.dismiss();
                    }
                }).show();
    }

    private void startBackup() {

        boolean resumeCopy = true;

        BackupServiceUtil.startTimelineService(mContext, resumeCopy);
    }

    private void stopBackup() {

        mG9Log.Log("BackUpManager:: stopBackup :: TIMELINE_SERVICE is running = true");
        BackupServiceUtil.stopTimelineService(mContext);
        SharedPrefUtil.setBackupStop(mContext, true);
        G9SharedPreferences.getInstance(mContext).setPreferences(
                "Status",
                mContext.getString(R.string.status_NextBackupRun) + GSUtilities.sGetScheduleRunningTime(mContext));
        G9SharedPreferences.getInstance(mContext).setPreferences("CurrentFile", "");
        mContext.oNotificationManager.clearNotification();
    }

    private boolean validateUserSelection() {
        // user must select at least one data type
        if (getFolderTypeSelected(mContext).isEmpty()) {
            SharedPrefUtil.setBackupStop(mContext, false);
            return false;
        }
        return true;
    }

    public static boolean isFolderTypeSelected(Context mContext, Enumeration.FolderType folderType) {
        return getFolderTypeSelected(mContext).contains(folderType);
    }

    public static List<Enumeration.FolderType> getFolderTypeSelected(Context mContext) {
        if (sFolderTypeScanner == null || sFolderTypeScanner.isEmpty()) {
            setFolderTypeScanner(mContext);
        }
        return sFolderTypeScanner;
    }

    public static void setFolderTypeScanner(Context mContext) {

        sFolderTypeScanner = new ArrayList<>();
        if (SharedPrefUtil.isBackupContacts(mContext)) {
            sFolderTypeScanner.add(Enumeration.FolderType.Contacts);
        }

        if (SharedPrefUtil.isBackupCalls(mContext)) {
            sFolderTypeScanner.add(Enumeration.FolderType.CallLog);
        }

        if (SharedPrefUtil.isBackupSms(mContext)) {
            sFolderTypeScanner.add(Enumeration.FolderType.SMS);
        }

        if (SharedPrefUtil.isBackupPhoto(mContext)) {
            sFolderTypeScanner.add(Enumeration.FolderType.Photos);

        }

        if (SharedPrefUtil.isBackupCalendars(mContext)) {
            sFolderTypeScanner.add(Enumeration.FolderType.Calendars);
        }

        if (SharedPrefUtil.isBackupMusic(mContext)) {
            sFolderTypeScanner.add(Enumeration.FolderType.Music);
        }

        if (SharedPrefUtil.isBackupVideo(mContext)) {
            sFolderTypeScanner.add(Enumeration.FolderType.Video);
        }

        if (SharedPrefUtil.isBackupDocuments(mContext)) {
            sFolderTypeScanner.add(Enumeration.FolderType.Documents);
        }

        if (SharedPrefUtil.isBackupBookmark(mContext)) {
            sFolderTypeScanner.add(Enumeration.FolderType.BookMark);
        }
        if (SharedPrefUtil.isBackupSettings(mContext)) {
            sFolderTypeScanner.add(Enumeration.FolderType.Settings);
        }
        if (SharedPrefUtil.isBackupSmartApps(mContext)) {
            sFolderTypeScanner.add(Enumeration.FolderType.SmartApps);
        }

        if (isBackupApps(mContext)) {

            sFolderTypeScanner.add(Enumeration.FolderType.Apps);
        }
    }

    private static boolean isBackupApps(Context context) {

        if (SharedPrefUtil.isActivated(context)) {
            DataStorage dataStorage = new DataStorage(context);
            HashMap<String, String> hmCheck = dataStorage.readCheckedApps();
            Object[] keys = hmCheck.keySet()
                    .toArray();
            String rootPath = "/data/data/";
            for (Object key : keys) {
                File packagePath = new File(rootPath + key);

                if (packagePath.exists()) {

                    return true;

                }
            }
        }
        return false;
    }
}
