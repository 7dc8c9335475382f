/*
 * Listens for this app's own backup-status broadcast, turns the raw status into the one the screen
 * should show, and passes it to an OnUiBroadcastReceiverUpdated callback. The static
 * vFillIntentData overloads are the sending side: each stores the status ordinal in shared
 * preferences and broadcasts it only to this package. A receiver gets nothing until start
 * registers it, and stop unregisters it. The static sIsReceiverRunning flag is shared by every
 * instance, so only one registration is made at a time, and callbacks are skipped once the flag is
 * cleared.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.DataUploading;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ScheduleTimeUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.UserUtil;
import com.obrono.gcloudbackup.OnUiBroadcastReceiverUpdated;

import java.util.HashMap;

public class UiBroadcastReceiver extends BroadcastReceiver {
    /**
     * The sender in vFillIntentData and the filter in start both use this action, so changing it
     * on one side alone stops delivery.
     */
    public static final String UPDATE_UI_BROADCAST_ACTION = "com.obrono.gcloudbackup.UpdateUI";
    public final static String EXTRA_STATUS_TYPE = "EXTRA_STATUS_TYPE";
    public final static String EXTRA_CURRENT_FILE_UPLOADING = "EXTRA_CURRENT_FILE_UPLOADING";
    public final static String EXTRA_CURRENT_FILE_UPLOADING_PERCENTAGE = "EXTRA_CURRENT_FILE_UPLOADING_PERCENTAGE";
    public final static String EXTRA_CATEGORY_TYPE_SCANNING = "EXTRA_CATEGORY_TYPE_SCANNING";
    public final static String EXTRA_NUMBER_OF_SCANNED_FILE = "EXTRA_NUMBER_OF_SCANNED_FILE";
    public final static String EXTRA_NUMBER_OF_UPLOADED_FILE = "EXTRA_NUMBER_OF_UPLOADED_FILE";

    /**
     * Static, so it is shared by all instances: start sets it, stop clears it, and onReceive and
     * handleBackupFinishedCase check it before calling back.
     */
    public static boolean sIsReceiverRunning = false;
    private OnUiBroadcastReceiverUpdated mOnUiBroadcastReceiverUpdated;
    private DataStorage mDataStorage;
    private HashMap<Integer, DataUploading> mList;
    private Context mContext;

    public UiBroadcastReceiver(Context ctx, OnUiBroadcastReceiverUpdated onUiBroadcastReceiverUpdated) {
        mContext = ctx;
        mDataStorage = new DataStorage(mContext);
        mOnUiBroadcastReceiverUpdated = onUiBroadcastReceiverUpdated;
    }
    public void start() {
        try {
            // While any instance holds the flag, start does nothing, which prevents a second
            // registration.
            if (!sIsReceiverRunning) {
                sIsReceiverRunning = true;
                IntentFilter filter = new IntentFilter(UPDATE_UI_BROADCAST_ACTION);
                // On Android 13 and later the receiver is registered as not exported, so
                // broadcasts from other apps are not delivered to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    mContext.registerReceiver(this, filter);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (sIsReceiverRunning) {
                // The flag is cleared before unregistering, so it is false even if
                // unregisterReceiver throws.
                sIsReceiverRunning = false;
                mContext.unregisterReceiver(this);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null || intent.getExtras() == null)
                return;

            // A missing status gives null. Unless the Wi-Fi check below replaces it, the switch
            // then throws NullPointerException, which the outer catch absorbs, so no callback
            // runs.
            BackupStatus status = (BackupStatus) intent.getSerializableExtra(EXTRA_STATUS_TYPE);

            // A forced sign-out logs the user out and skips every UI callback.
            if (status == BackupStatus.FORCED_SIGN_OUT){
                String errorCode = intent.getStringExtra("Status");
                // a non-numeric error code aborts the sign-out; a missing one does not
                if (errorCode != null)
                    Integer.parseInt(errorCode);
                UserUtil.logout(mContext);

            }else {
                if (status == BackupStatus.BACKUP_FINISH) {
                    // BACKUP_FINISH is never shown as is. It becomes FULLY_PROTECTED when no
                    // stored upload files remain, and otherwise a status derived from the
                    // auto-upload and schedule settings.
                    if (mDataStorage.openDBConnection().getUploadStoreFilesCount() == 0)
                        status = BackupStatus.FULLY_PROTECTED;
                    else {
                        //region low_battery || schedule upload
                        if (BackupSettingUtil.isAutoUploadEnabled(context)) {
                            if (BackupSettingUtil.isScheduleUploadEnabled(context)) {
                                boolean notEnoughBattery = true;
                                float level = GSUtilities.getBatteryLevel(mContext);

                                float minSetBatteryLevel = GSUtilities.iGetMinimumBatteryLevel(mContext);
                                if (level >= minSetBatteryLevel) {
                                    notEnoughBattery = false;
                                }
                                // LOW_BATTERY needs all three conditions: not charging, level
                                // below the minimum, and a resuming backup. For example, level 15
                                // with a minimum of 20 while unplugged and resuming gives
                                // LOW_BATTERY, and the same case while charging gives
                                // NEXT_BACKUP_RUN.
                                if (!BackupSettingUtil.isCharging(mContext) && notEnoughBattery && BackupServiceUtil.isResumingBackup(context))
                                    status = BackupStatus.LOW_BATTERY;
                                else
                                    status = BackupStatus.NEXT_BACKUP_RUN;
                            } else if (BackupSettingUtil.isUploadIntervalEnabled(mContext)) {
                                long iFrom = ScheduleTimeUtil.getScheduleTimeFrom(mContext);
                                long iTo = ScheduleTimeUtil.getScheduleTimeTo(mContext);
                                long currTime = System.currentTimeMillis();
                                // When now is earlier than the start, both bounds move back one
                                // day, so a window that began yesterday is tested. For example,
                                // with start today 22:00, end tomorrow 06:00 and now 02:00, the
                                // window becomes yesterday 22:00 to today 06:00, which contains
                                // now and gives PLUG_CHARGER.
                                if (currTime < iFrom) {
                                    // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, which fits in
                                    // an int before it is widened to long.
                                    iFrom -= 24 * 60 * 60 * 1000;
                                    iTo -= 24 * 60 * 60 * 1000;
                                }
                                if (currTime >= iFrom && currTime < iTo)
                                    status = BackupStatus.PLUG_CHARGER;
                                else
                                    status = BackupStatus.NEXT_BACKUP_RUN;
                            } else {
                                status = BackupStatus.PLUG_CHARGER;
                            }
                        } else {
                            status = BackupStatus.SCHEDULE_DISABLED;
                        }
                        //endregion
                    }
                }

                // When this returns false, any status, including one derived above, is replaced
                // with WAITING_FOR_WIFI_CONNECTION.
                boolean isConnectToInternet = BackupSettingUtil.bAllowBackupOnWifi(mContext);
                if (!isConnectToInternet)
                    status = BackupStatus.WAITING_FOR_WIFI_CONNECTION;

                // Progress statuses refresh the list, header and footer, but only while a backup
                // is running and the receiver is registered. Every other status is treated as an
                // end state.
                switch (status) {
                    case BACKUP_STARTED:
                    case SCANNER_STARTED:
                    case SCANNING:
                    case SCANNER_FINISHED:
                    case PREPARING_UPLOAD:
                    case NO_BACKUP_CHANGE:
                    case UPLOADING:
                    case UPLOADING_FILE_COMPLETED:
                        if (BackupServiceUtil.isBackupRunning(mContext) && sIsReceiverRunning) {
                            mOnUiBroadcastReceiverUpdated.refreshList(status);
                            mOnUiBroadcastReceiverUpdated.refreshHeader(status);
                            mOnUiBroadcastReceiverUpdated.refreshFooter(status);
                        }
                        break;
                    default:
                        handleBackupFinishedCase(status);
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * End states refresh only the header and footer and then report the finish. Nothing happens
     * after stop.
     */
    private void handleBackupFinishedCase(BackupStatus status) {
        if (sIsReceiverRunning) {
            mOnUiBroadcastReceiverUpdated.refreshHeader(status);
            mOnUiBroadcastReceiverUpdated.refreshFooter(status);
            mOnUiBroadcastReceiverUpdated.onBackupFinished();
        }
    }

    /**************************************************************
     * Static Methods
     **************************************************************/

    public static void vFillIntentData(Context mContext, BackupStatus status) {
        // The shorter overloads pass null and zero for the arguments they lack and delegate to the
        // full form.
        vFillIntentData(mContext, status, null, null, 0,0,0);
    }

    public static void vFillIntentData(Context mContext, BackupStatus status,
                                      String currentFile) {
        vFillIntentData(mContext, status, currentFile, null, 0, 0,0);
    }

    public static void vFillIntentData(Context mContext, BackupStatus status,
                                       String currentFile, float fileUploadedPercentage) {
        vFillIntentData(mContext, status, currentFile, null, 0, 0,fileUploadedPercentage);
    }

    public static void vFillIntentData(Context mContext, BackupStatus status,
                                       String currentFile,
                                       Enumeration.FolderType folderCategory,
                                       int scannedCurrentNum,
                                       int uploadedCurrentNum, float fileUploadedPercentage) {
        //-----------------------------------------------------------------------------------------
        if (BackupService.isServiceRunning()
                || (status != BackupStatus.SCANNING)) {
            if (SharedPrefUtil.isBackupStop(mContext))
                new G9NotificationManager(mContext).vRemoveNotification();

            // The status is stored by ordinal, so reordering the BackupStatus constants changes
            // the meaning of a value already saved.
            SharedPrefUtil.setBackupStatus(mContext, status.ordinal());
            Intent intent = new Intent(UPDATE_UI_BROADCAST_ACTION);
            // Limiting the intent to this package matches the non-exported registration in start.
            intent.setPackage(mContext.getPackageName());
            intent.putExtra(UiBroadcastReceiver.EXTRA_STATUS_TYPE, status);
            mContext.sendBroadcast(intent);
        }
        //-----------------------------------------------------------------------------------------
    }
}
