/*
 * Tracks backup progress for a timeline screen. It keeps counts, storage text, the current file
 * name and a derived enumBackupStatus in public fields that callers read. Status arrives in one of
 * two ways: as a broadcast on the "com.obrono.gcloudbackup.UpdateUI" action, or as an intent built
 * from shared preferences. Both go through vUpdateUI(Intent), which maps the "ServiceStart" code
 * and the status text to a state. A code "7" record is forwarded to onUploadFileCompleteListener,
 * and every code except "ForcedSignout" then fires onStateChangedListener. vStartBackup and
 * vStopBackup write the preferences that drive this, then refresh the state.
 */
package com.obrono.timeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PhotosObserver;
import com.obrono.gcloudbackup.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimeLineStatus {

    private G9SharedPreferences oSharedPreferences;
    public G9NotificationManager oNotificationManager;
    private DataStorage oDataStorage;

    public String sStatusMsg;
    public String StorageFullMsg;
    public String WaitingForWiFiMsg;
    public String sUsedSpace;
    public String sTotalSpace;
    public String sNextBackupRun;
    public String sCurrentFileName;
    public int nPhotosPendingFilesCount;
    public int nVideosPendingFilesCount;
    public int nOtherFilesPendingFilesCount;
    public int nTotalPendingFilesCount;
    public int nTotalBackedUpCount;
    public int nPercentage;
    private Context mContext;
    private G9Utility oUtility;
    onUploadFileCompleteListener _fileCompleteLisitener;
    onStateChangedListener _onStateChanged;

    /**
     * This is the state until the first update assigns one. Code "8", and code "2" with an
     * unmatched text, leave whatever value was there before.
     */
    public enumBackupStatus enumCurrentStatus = enumBackupStatus.LowBattery;

    /**
     * vUpdateUI calls both listeners without null checks. A null listener raises an exception that
     * the catch there absorbs, which ends that update.
     */
    public TimeLineStatus(Context context, onUploadFileCompleteListener FileCompleteLisitener,
            onStateChangedListener onChangeListienr) {

        this.nTotalBackedUpCount = 0;

        this.mContext = context;
        this.oSharedPreferences = G9SharedPreferences.getInstance(mContext);
        this.oUtility = new G9Utility(mContext.getApplicationContext());
        this.oNotificationManager = new G9NotificationManager(mContext.getApplicationContext());
        this.oDataStorage = new DataStorage(mContext);
        // vFillPendingFiles queries through the connection opened here, so it must be open before
        // that method is called.
        this.oDataStorage.vOpenDBConnection();

        this._fileCompleteLisitener = FileCompleteLisitener;
        this._onStateChanged = onChangeListienr;

    }

    //region Fill Pending lists
    public List<String> lstPendingPhotos = new ArrayList<String>();
    /**
     * vFillPendingFiles replaces both list references rather than adding to them, so a caller
     * holding an old list does not see later results.
     */
    public List<String> lstPendingVidoes = new ArrayList<String>();

    //endregion Fill Pending lists

    //region register and unregister broadcast reciver
    public void vRegisterUIBroadcastReciver() {
        // Any registration exception is ignored. The status is still loaded below, so the fields
        // are filled even without a working receiver.
        try {
            IntentFilter oUpdateUIFilter = new IntentFilter("com.obrono.gcloudbackup.UpdateUI");
            // From API 33 (TIRAMISU) the receiver is registered as not exported, so broadcasts
            // from other apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(broadcastReceiver, oUpdateUIFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(broadcastReceiver, oUpdateUIFilter);
            }
        } catch (Exception e) {


        }
        // vUpdateStatus already fills storage and counts through vUpdateUI(Intent). They are set
        // again directly from preferences so they hold even if that update threw part way.
        vUpdateStatus();
        sUsedSpace = (GSUtilities.sGetUsedSpace(oSharedPreferences));
        sTotalSpace = (GSUtilities.sGetTotalStorage(oSharedPreferences));
        // "TotalUploaded" takes precedence, and "UploadedFile" is used only while it reads "0" or
        // is absent. For example, TotalUploaded "120" and UploadedFile "5" give 120. A non-numeric
        // value throws here, and nothing in this method catches it.
        if (oSharedPreferences.GetStringPreferences("TotalUploaded", "0").equals("0")) {
            nTotalBackedUpCount = Integer.valueOf(oSharedPreferences.GetStringPreferences("UploadedFile", "0"));
        } else {
            nTotalBackedUpCount = (Integer.valueOf(oSharedPreferences.GetStringPreferences("TotalUploaded", "0")));
        }

    }

    public void vUnRegisterUIBroadcastReciver() {
        try {
            // Unregistering a receiver that is not registered throws, and the exception is
            // ignored. Calling this twice, or without a prior register, therefore has no effect.
            mContext.unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }

    }
    //endregion register and unregister broadcast reciver

    //region State change events and enums

    public enum enumBackupStatus {NotSet, Running, Stopped, Disabled, WaitingForWiFiCinnection, LowBattery, StorageFull, ScanningCompleted, FullyProtected, Reviving, WaitingForNextSchedule, AccountExpired};

    //endregion State change events and enums

    // region All Methods to update the UI
    public void vFillPendingFiles() {
        // All counts are reset here, so a count whose key is absent, or a null or empty map,
        // reads 0.
        nTotalPendingFilesCount = 0;
        nOtherFilesPendingFilesCount = 0;
        nPhotosPendingFilesCount = 0;
        nVideosPendingFilesCount = 0;

        // Keys 4 and 7 are the same ones read below for the photo and video counts.
        lstPendingPhotos = (oDataStorage.getPendingFilesPathForStatus(4, 14));
        lstPendingVidoes = (oDataStorage.getPendingFilesPathForStatus(7, -99));

        HashMap<Integer, Integer> tempPendingCounts;

        // The map's keys are file types and its values are pending counts for each type.
        tempPendingCounts = (oDataStorage.getPendingFilesCount());
        if (tempPendingCounts != null && tempPendingCounts.size() > 0) {
            if (tempPendingCounts.containsKey(4))
                nPhotosPendingFilesCount = tempPendingCounts.get(4);
            if (tempPendingCounts.containsKey(7))
                nVideosPendingFilesCount = tempPendingCounts.get(7);

            // The total sums every type in the map, and "other" is whatever is not photos or
            // videos. For example, {4:10, 7:3, 2:5} gives a total of 18, photos 10, videos 3 and
            // other 5.
            for (Integer value : tempPendingCounts.values()) {
                nTotalPendingFilesCount = nTotalPendingFilesCount + value;
            }

            nOtherFilesPendingFilesCount = nTotalPendingFilesCount - (nPhotosPendingFilesCount + nVideosPendingFilesCount);
        }
    }

    public void vRefreshPendingCount() {
        // Only the total is refreshed. The per-type counts and the lists keep their last values.
        nTotalPendingFilesCount = Integer.valueOf(oSharedPreferences.GetStringPreferences("PendingFile", "0"));
    }

    private void vUpdateStatus() {
        nTotalPendingFilesCount = Integer.valueOf(oSharedPreferences.GetStringPreferences("PendingFile", "0"));
        // With instant upload on, the update runs only when a current file is recorded, and it
        // uses code "1". With no current file, enumCurrentStatus keeps its value. Otherwise the
        // code is "0" when the timeline service is not running and "1" when it is.
        if (oSharedPreferences.GetBooleanPreferences(G9Constant.ENABLE_INSTANT_UPLOAD, false)) {
            String sCurrentFile = oSharedPreferences.GetStringPreferences("CurrentFile", "");
            if (!GSUtilities.isNullOrEmpty(sCurrentFile))
                vUpdateUI("1");
        } else {
            if (!GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.TimelineService")) {
                oUtility.handleDahsboardStatusfinally(mContext);
                vUpdateUI("0");
            } else
                vUpdateUI("1");
        }
    }

    //endregion All Methods to update the UI

    //region Broadcast Reciver
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every received intent goes straight to the same mapping used for preference-driven
            // refreshes.
            vUpdateUI(intent);
        }
    };

    //endregion Broadcast Reciver

    //region Rise Progress complete event
    public interface onUploadFileCompleteListener {
        public void onUploadFileComplete(String FileName, String NextFilePath, int nFileType, int nNextFileType);
    }

    public interface onUploadFileProgressListener {
        public void onUploadFileProgress(String sFileName, int nPercentage);
    }

    /**
     * Fired after each update except "ForcedSignout", once the state is decided. Listeners read
     * the public fields at this point.
     */
    public interface onStateChangedListener {
        public void onStateChanged();
    }

    //endregion Rise Progress complete event

    //region Update UI Messages
    private void vUpdateUI(Intent oIntent) {
        try {
            nTotalPendingFilesCount = Integer.valueOf((oIntent.getStringExtra("PendingFile")));
            // The preference value below overwrites this one, so preferences decide the backed-up
            // count. This extra still has to parse, or the update stops here.
            nTotalBackedUpCount = Integer.valueOf(oIntent.getStringExtra("UploadedFile"));
            if (oSharedPreferences.GetStringPreferences("TotalUploaded", "0").equals("0")) {
                nTotalBackedUpCount = Integer.valueOf(oSharedPreferences.GetStringPreferences("UploadedFile", "0"));
            } else {
                nTotalBackedUpCount = (Integer.valueOf(oSharedPreferences.GetStringPreferences("TotalUploaded", "0")));
            }
            sUsedSpace = oIntent.getStringExtra("Storage");
            sTotalSpace = oIntent.getStringExtra("TotalStorage");
            String sServiceStart = oIntent.getStringExtra("ServiceStart");
            // Code "7" keeps the previous sStatusMsg, because its current-file extra is a
            // colon-separated record rather than display text.
            if (!sServiceStart.equals("7")) {
                sStatusMsg = oIntent.getStringExtra("Status");
            }

            Log.d("Status ::: ", "Service Start :" + sServiceStart + " ... Status :" + sStatusMsg +
                    " ... nTotalPendingFilesCount :" + nTotalPendingFilesCount);

            String sCurrentFile = oIntent.getStringExtra("CurrentFile");
            // A non-empty current file replaces the status message, except for code "7". The text
            // matching below then compares the file name, which for code "0" usually falls through
            // to Stopped.
            if (!GSUtilities.isNullOrEmpty(sCurrentFile)) {
                sCurrentFileName = sCurrentFile;
                if (!sServiceStart.equals("7"))
                    sStatusMsg = sCurrentFileName;
            }

            // "ForcedSignout" skips both the state mapping and the state-change callback.
            if (!sServiceStart.equals("ForcedSignout")) {
                if (sServiceStart.equals("0") || sServiceStart.equals("1")) {
                    if (sServiceStart.equals("0")) {
                        // Code "0" starts at StorageFull and is overridden by any known text. Only
                        // the quota check trims; the other texts must match exactly, and an
                        // unknown text gives Stopped. Most of these branches give FullyProtected
                        // when nothing is pending.
                        enumCurrentStatus = enumBackupStatus.StorageFull;
                        if (sStatusMsg.trim().equals(mContext.getString(R.string.status_QuotaExceeded)))
                            enumCurrentStatus = enumBackupStatus.StorageFull;
                        else if (sStatusMsg.equals(mContext.getString(R.string.status_BatteryLow))) {
                            if (nTotalPendingFilesCount == 0)
                                enumCurrentStatus = enumBackupStatus.FullyProtected;
                            else
                                enumCurrentStatus = enumBackupStatus.LowBattery;
                        } else if (sStatusMsg.equals(mContext.getString(R.string.setting_ScheduleDisabled))) {
                            if (nTotalPendingFilesCount == 0)
                                enumCurrentStatus = enumBackupStatus.FullyProtected;
                            else
                                enumCurrentStatus = enumBackupStatus.Disabled;
                        } else if (sStatusMsg.equals(mContext.getString(R.string.status_NoConnection))) {
                            // For example, with 5 pending and upload-when-charging on, not
                            // charging gives LowBattery and charging gives
                            // WaitingForWiFiCinnection. With the setting off the result is
                            // WaitingForNextSchedule.
                            if (nTotalPendingFilesCount == 0)
                                enumCurrentStatus = enumBackupStatus.FullyProtected;
                            else {
                                enumCurrentStatus = enumBackupStatus.WaitingForWiFiCinnection;
                                if (oUtility.isUploadWhenChargingEnabled() == true) {
                                    if (oUtility.isCharging() == false) {
                                        enumCurrentStatus = enumBackupStatus.LowBattery;
                                    } else
                                        enumCurrentStatus = enumBackupStatus.WaitingForWiFiCinnection;
                                } else
                                    enumCurrentStatus = enumBackupStatus.WaitingForNextSchedule;
                            }
                        } else if (sStatusMsg.equals(mContext.getString(R.string.status_BackupOnlyWhenPluggedIn))) {
                            if (nTotalPendingFilesCount == 0)
                                enumCurrentStatus = enumBackupStatus.FullyProtected;
                            else
                                enumCurrentStatus = enumBackupStatus.LowBattery;
                        } else if (sStatusMsg.equals(mContext.getString(R.string.status_ScanningFile))) {
                            enumCurrentStatus = enumBackupStatus.Running;
                        } else if (sStatusMsg.contains(mContext.getString(R.string.status_NextBackupRun))) {
                            if (nTotalPendingFilesCount == 0)
                                enumCurrentStatus = enumBackupStatus.FullyProtected;
                            else
                                enumCurrentStatus = enumBackupStatus.WaitingForNextSchedule;
                        } else if (sStatusMsg.equals(mContext.getString(R.string.nowStopped))) {
                            if (nTotalPendingFilesCount == 0)
                                enumCurrentStatus = enumBackupStatus.FullyProtected;
                            else
                                enumCurrentStatus = enumBackupStatus.Stopped;
                        } else if (sStatusMsg.equals(mContext.getString(R.string.status_AccountExpiredMessage))) {
                            enumCurrentStatus = enumBackupStatus.AccountExpired;
                        } else if (sStatusMsg.equals(mContext.getString(R.string.nowReviving))) {
                            enumCurrentStatus = enumBackupStatus.Reviving;
                        } else
                            enumCurrentStatus = enumBackupStatus.Stopped;
                    } else if (sServiceStart.equals("1")) {
                        // Code "1" is Running unless the text reports the quota exceeded
                        // (StorageFull) or one of the three listed errors (Stopped).
                        if (sStatusMsg.trim().equals(mContext.getString(R.string.status_QuotaExceeded)))
                            enumCurrentStatus = enumBackupStatus.StorageFull;
                        else if (sStatusMsg.trim().equals(mContext.getString(R.string.status_SdCardNotMounted)) ||
                                sStatusMsg.trim().equals(mContext.getString(R.string.status_SelectBackupFolder)) ||
                                sStatusMsg.trim().equals(mContext.getString(R.string.status_ScanError))) {
                            enumCurrentStatus = enumBackupStatus.Stopped;
                        } else
                            enumCurrentStatus = enumBackupStatus.Running;
                    }
                } else if (sServiceStart.equals("2")) {
                    // Code "2" changes state only for these three texts. Any other text leaves the
                    // previous enumCurrentStatus.
                    if (sStatusMsg.equals(mContext.getString(R.string.status_BatteryLow))) {
                        if (nTotalPendingFilesCount == 0)
                            enumCurrentStatus = enumBackupStatus.FullyProtected;
                        else
                            enumCurrentStatus = enumBackupStatus.LowBattery;
                    } else if (sStatusMsg.equals(mContext.getString(R.string.status_NoConnection))) {
                        if (nTotalPendingFilesCount == 0)
                            enumCurrentStatus = enumBackupStatus.FullyProtected;
                        else {
                            enumCurrentStatus = enumBackupStatus.WaitingForWiFiCinnection;
                            if (oUtility.isUploadWhenChargingEnabled() == true) {
                                if (oUtility.isCharging() == false) {
                                    enumCurrentStatus = enumBackupStatus.LowBattery;
                                } else
                                    enumCurrentStatus = enumBackupStatus.WaitingForWiFiCinnection;
                            } else
                                enumCurrentStatus = enumBackupStatus.WaitingForNextSchedule;
                        }
                    } else if (sStatusMsg.equals(mContext.getString(R.string.status_BackupOnlyWhenPluggedIn))) {
                        if (nTotalPendingFilesCount == 0)
                            enumCurrentStatus = enumBackupStatus.FullyProtected;
                        else
                            enumCurrentStatus = enumBackupStatus.LowBattery;
                    }
                } else if (sServiceStart.equals("3")) {
                    // Code "3" ignores the text: the result is FullyProtected when nothing is
                    // pending and Stopped otherwise.
                    if (nTotalPendingFilesCount == 0)
                        enumCurrentStatus = enumBackupStatus.FullyProtected;
                    else
                        enumCurrentStatus = enumBackupStatus.Stopped;
                } else if (sServiceStart.equals("4")) {
                    enumCurrentStatus = enumBackupStatus.Running;
                } else if (sServiceStart.equals("7")) {
                    // current file holds "fileName:fileType:nextFilePath:nextFileType"
                    String[] sFileNames = sCurrentFileName.split(":");
                    String sFileName = sFileNames[0];
                    int nFileType = Integer.valueOf(sFileNames[1]);
                    String sNextFilePath = sFileNames[2];
                    int nNextFileType = Integer.valueOf(sFileNames[3]);
                    _fileCompleteLisitener.onUploadFileComplete(sFileName, sNextFilePath, nFileType, nNextFileType);
                    enumCurrentStatus = enumBackupStatus.Running;
                } else if (sServiceStart.equals("8")) {
                }
                // Also fires for codes that set no state, such as "8".
                _onStateChanged.onStateChanged();
            }

        } catch (NumberFormatException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Builds an intent from preferences with the same extras a broadcast carries, so both sources
     * share one mapping. The local sUsedSpace shadows the field, which is set only through the
     * intent.
     */
    private void vUpdateUI(String sServiceStart) {
        String sTextStatus = oSharedPreferences.GetStringPreferences("Status", "");
        String sUsedSpace = (GSUtilities.sGetUsedSpace(oSharedPreferences));
        String sTotalStorage = (GSUtilities.sGetTotalStorage(oSharedPreferences));
        String sPendingFiles = oSharedPreferences.GetStringPreferences("PendingFile", "0");
        String sBackedUpFile;
        if (oSharedPreferences.GetStringPreferences("TotalUploaded", "0").equals("0")) {
            sBackedUpFile = oSharedPreferences.GetStringPreferences("UploadedFile", "0");
        } else {
            sBackedUpFile = oSharedPreferences.GetStringPreferences("TotalUploaded", "0");
        }
        String sCurrentFile = oSharedPreferences.GetStringPreferences("CurrentFile", "");
        Intent intent = new Intent();
        intent.putExtra("Status", sTextStatus);
        intent.putExtra("Storage", sUsedSpace);
        intent.putExtra("TotalStorage", sTotalStorage);
        intent.putExtra("PendingFile", sPendingFiles);
        intent.putExtra("UploadedFile", sBackedUpFile);
        intent.putExtra("ServiceStart", sServiceStart);
        intent.putExtra("CurrentFile", sCurrentFile);
        vUpdateUI(intent);
    }

    //endregion Update UI Messages

    //region Start Stop Backup

    public void vStartBackup() {
        // If the instant upload thread is running, this stops it rather than starting anything. It
        // records a user stop with a "next backup run" status, then refreshes with code "0".
        if (PhotosObserver.bIsInstantebackupRunning == true) {
            try {
                PhotosObserver.vKillUploadThread(true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            oSharedPreferences.SetBooleanPreferences("backup_Running", false);
            oSharedPreferences.SetBooleanPreferences("scanning_files", false);
            oSharedPreferences.SetBooleanPreferences("UserStop", true);
            oSharedPreferences.SetStringPreferences("Status", mContext.getString(R.string.status_NextBackupRun) + GSUtilities.sGetScheduleRunningTime(mContext.getApplicationContext()));
            oSharedPreferences.SetStringPreferences("CurrentFile", "");
            oNotificationManager.clearNotification();
            vUpdateUI("0");
        } else {
            oSharedPreferences.SetBooleanPreferences("UserStop", false);
            // On a start, the status is set to scanning with code "4", which vUpdateUI maps to
            // Running.
            GSUtilities.vFillIntentData(mContext.getApplicationContext(), mContext.getString(R.string.status_ScanningFile), "", "4");
            // The three-second wait runs on a new thread so the caller is not blocked. The service
            // is started only if it was not running when checked.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.TimelineService")) {
                        SystemClock.sleep(3000);
                        oUtility.startTimelineService(true);
                    }
                }
            }).start();

        }
    }

    /**
     * The status written here contains the next-run prefix and CurrentFile is emptied. The final
     * code "0" therefore maps to FullyProtected with nothing pending, and to
     * WaitingForNextSchedule otherwise.
     */
    public void vStopBackup() {
        oSharedPreferences.SetBooleanPreferences("backup_Running", false);
        oSharedPreferences.SetBooleanPreferences("UserStop", true);
        oSharedPreferences.SetStringPreferences("Status", mContext.getString(R.string.status_NextBackupRun) + GSUtilities.sGetScheduleRunningTime(mContext.getApplicationContext()));
        oSharedPreferences.SetStringPreferences("CurrentFile", "");
        oNotificationManager.clearNotification();
        oUtility.stopTimelineService();
        // The instant upload thread runs separately from the timeline service, so it is stopped on
        // its own as well.
        if (PhotosObserver.bIsInstantebackupRunning == true) {
            try {
                PhotosObserver.vKillUploadThread(true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        vUpdateUI("0");
    }

    //endregion Start Stop Backup

}
