/*
 * Carries backup, restore, dashboard and forced-sync updates from background work to up to two UI
 * callbacks through LocalBroadcastManager, under one intent action built from the app's package
 * name. The send methods tag each intent with a process type in EXTRA_PROCESS_TYPE. They route it
 * through a shared throttle that drops unforced sends arriving within 300 ms of the last one sent,
 * and that saves each sent backup status in shared preferences. onReceive reads the same extras
 * back and picks a callback by process type. start must register the primary callback before
 * anything is received; start2 only adds a second listener to that registration.
 */
package com.obrono.intelli.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.entities.G9UIObject;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.SharedPrefUtil;

import java.util.ArrayList;

public class UIBroadcastReceiver extends BroadcastReceiver {

    /**
     * Single shared instance; its context is the one passed to the first getInstance call.
     */
    private static UIBroadcastReceiver instance;
    static G9Log oLog;
    /**
     * Computed once when the class loads, so every sender and the registered filter use the same
     * action for the app's package.
     */
    public static String UPDATE_UI_BROADCAST_ACTION = AppUtil.getCurrentAppPackageName() + ".UpdateUI";
    /**
     * Key whose value names the kind of update; EXTRA_BACKUP_PROCESS, EXTRA_RESTORE_PROCESS and
     * EXTRA_DASHBOARD_STATUS are stored under it as values rather than used as keys.
     */
    public static String EXTRA_PROCESS_TYPE = "EXTRA_PROCESS_TYPE";
    public static String EXTRA_BACKUP_PROCESS = "EXTRA_BACKUP_PROCESS";
    public static String EXTRA_STATUS_TYPE = "EXTRA_STATUS_TYPE";
    private static final String EXTRA_DASHBOARD_STATUS = "EXTRA_DASHBOARD_STATUS";
    private final String EXTRA_CURRENT_FILE_UPLOADING = "EXTRA_CURRENT_FILE_UPLOADING";
    private final String EXTRA_CATEGORY_TYPE_SCANNING = "EXTRA_CATEGORY_TYPE_SCANNING";
    private final String EXTRA_NUMBER_OF_SCANNED_FILES = "EXTRA_NUMBER_OF_SCANNED_FILES";
    private final String EXTRA_NUMBER_OF_UPLOADED_FILES = "EXTRA_NUMBER_OF_UPLOADED_FILE";
    private final String EXTRA_UPLOAD_FILE_TYPES = "EXTRA_UPLOAD_FILE_TYPES";
    private final String EXTRA_RESTORE_TOTAL_PROGRESS = "EXTRA_RESTORE_TOTAL_PROGRESS";
    private final String EXTRA_RESTORE_FILE_PROGRESS = "EXTRA_RESTORE_FILE_PROGRESS";
    private final String EXTRA_RESTORE_FILE_TOTAL_SIZE = "EXTRA_RESTORE_FILE_TOTAL_SIZE";
    private final String EXTRA_RESTORE_TOTAL_SIZE = "EXTRA_RESTORE_TOTAL_SIZE";
    private final String EXTRA_RESTORE_SUCCESS_COUNT = "EXTRA_RESTORE_SUCCESS_COUNT";
    private final String EXTRA_RESTORE_FAILED_COUNT = "EXTRA_RESTORE_FAILED_COUNT";
    private final String EXTRA_RESTORE_STATUS = "EXTRA_RESTORE_STATUS";
    private final String EXTRA_RESTORE_FILE_NAME = "EXTRA_RESTORE_FILE_NAME";
    private final String EXTRA_RESTORE_TOTAL_COUNT = "EXTRA_RESTORE_TOTAL_COUNT";
    private final String EXTRA_RESTORE_REACHED_COUNT = "EXTRA_RESTORE_REACHED_COUNT";
    private final String EXTRA_RESTORE_PROCESS = "EXTRA_RESTORE_PROCESS";
    private final String EXTRA_IMPORT_TOTAL_PROGRESS = "EXTRA_IMPORT_TOTAL_PROGRESS";
    private final String EXTRA_IMPORT_INCREMENT_PROGRESS_BY = "EXTRA_IMPORT_INCREMENT_PROGRESS_BY";
    private final String EXTRA_IMPORT_FOLDER_TYPE = "EXTRA_IMPORT_FOLDER_TYPE";
    private final String EXTRA_RESTORE_FILE_RETRY_COUNT = "EXTRA_RESTORE_FILE_RETRY_COUNT";
    private final String EXTRA_CURRENT_CATEGORY_TYPE = "EXTRA_CURRENT_CATEGORY_TYPE";
    private final String EXTRA_SIZE_OF_SCANNED_FILES = "EXTRA_SIZE_OF_SCANNED_FILES";
    private final String EXTRA_CURRENT_FILE_NAME = "EXTRA_CURRENT_FILE_NAME";
    private final String EXTRA_CURRENT_FILE_PROGRESS = "EXTRA_CURRENT_FILE_PROGRESS";
    private final String EXTRA_UPLOAD_COUNT_AND_PENDING_COUNT = "EXTRA_UPLOAD_COUNT_AND_PENDING_COUNT";
    private final String EXTRA_FORCE_SYNC = "EXTRA_FORCE_SYNC";
    /**
     * Static flag guarding registration, so repeated start calls register the receiver once and
     * stop only unregisters when registered.
     */
    private static boolean sIsReceiverRunning;
    /**
     * Primary callback; onReceive calls it for every handled intent, so start must have set it
     * first.
     */
    private UIBroadcastReceiverStatus mOnUiBroadcastReceiverUpdated;
    /**
     * Optional second callback; each dispatch checks it for null, and it is reached only through
     * the registration made by start.
     */
    private UIBroadcastReceiverStatus mOnUiBroadcastReceiverUpdated2;
    /**
     * Time in ms of the last broadcast actually sent, shared by every send path; the 300 ms
     * throttle in sendBroadcast measures from it.
     */
    static long lastBroadcastTime = 0;
    private Context mContext;


    /**
     * Private so instances come only from getInstance; it also sets the static logger from this
     * context.
     */
    private UIBroadcastReceiver(Context context) {
        mContext = context;
        oLog = G9Log.getInstance(context, getClass());

    }

    /**
     * Synchronized lazy creation; later calls return the first instance and ignore their context
     * argument.
     */
    public static synchronized UIBroadcastReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new UIBroadcastReceiver(context);
        }
        return instance;
    }

    /**
     * The callback is replaced on every call, even when already registered, so the latest caller
     * receives updates; registration with LocalBroadcastManager happens only on the first call
     * after construction or after stop.
     */
    public void start(UIBroadcastReceiverStatus mRefreshUICallBack) {
        try {
            mOnUiBroadcastReceiverUpdated = mRefreshUICallBack;

            if (sIsReceiverRunning) return;
            sIsReceiverRunning = true;

            LocalBroadcastManager.getInstance(mContext)
                    .registerReceiver(this, new IntentFilter(UPDATE_UI_BROADCAST_ACTION));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only stores the second callback and does not register, so it hears nothing until start has
     * been called.
     */
    public void start2(UIBroadcastReceiverStatus mRefreshUICallBack2) {
        try {
            mOnUiBroadcastReceiverUpdated2 = mRefreshUICallBack2;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unregisters once and clears the running flag; the stored callbacks stay in place for the
     * next start.
     */
    public void stop() {
        try {
            if (!sIsReceiverRunning) return;
            sIsReceiverRunning = false;

            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // An intent with no extras has nothing to route on and is ignored.
            if (intent == null || intent.getExtras() == null) {
                return;
            }

            //******************************************
            // <EXTRA_FORCE_SYNC>
            //******************************************
            if (intent.hasExtra(EXTRA_FORCE_SYNC)) {
                // The forced-sync key is checked before the process type because
                // forceAuthUserCalled sends no EXTRA_PROCESS_TYPE; returning here keeps the later
                // branches from reading it.
                mOnUiBroadcastReceiverUpdated.OnForceAuthUserCalled();
                if (mOnUiBroadcastReceiverUpdated2 != null) {
                    mOnUiBroadcastReceiverUpdated2.OnForceAuthUserCalled();
                }
                return;
            }

            //******************************************
            // <EXTRA_BACKUP_PROCESS>
            //******************************************
            if (intent.getSerializableExtra(EXTRA_PROCESS_TYPE).equals(EXTRA_BACKUP_PROCESS)) {
                BackupStatus status = (BackupStatus) intent.getSerializableExtra(EXTRA_STATUS_TYPE);
                Enumeration.FileType fileType = intent.hasExtra(EXTRA_CURRENT_CATEGORY_TYPE) ? (Enumeration.FileType) intent.
                        getSerializableExtra(EXTRA_CURRENT_CATEGORY_TYPE) : null;
                String fileName = intent.hasExtra(EXTRA_CURRENT_FILE_NAME) ? (String) intent.
                        getSerializableExtra(EXTRA_CURRENT_FILE_NAME) : null;
                // Absent progress maps to -1, the same marker sendBackupStatus uses to leave the
                // extra out, so "no progress" round-trips as -1.
                long fileProgress = intent.hasExtra(EXTRA_CURRENT_FILE_PROGRESS) ? (long) intent.
                        getSerializableExtra(EXTRA_CURRENT_FILE_PROGRESS) : -1;
                String uploadCountAndPendingCount = intent.hasExtra(EXTRA_UPLOAD_COUNT_AND_PENDING_COUNT) ? (String) intent.
                        getSerializableExtra(EXTRA_UPLOAD_COUNT_AND_PENDING_COUNT) : null;

                mOnUiBroadcastReceiverUpdated.OnBackupStatusUpdate(status, fileType, fileName, fileProgress, uploadCountAndPendingCount);
                if (mOnUiBroadcastReceiverUpdated2 != null) {
                    mOnUiBroadcastReceiverUpdated2.OnBackupStatusUpdate(status, fileType, fileName, fileProgress, uploadCountAndPendingCount);
                }
            }

            //******************************************
            // <EXTRA_RESTORE_PROCESS>
            //******************************************
            else if (intent.getSerializableExtra(EXTRA_PROCESS_TYPE).equals(EXTRA_RESTORE_PROCESS)) {
                // Restore intents are told apart by their extras: the status-only overload sends
                // no total size and the size-only overload sends no counts, so both end in
                // OnRestoreProgressUpdate; only the overload with counts reaches
                // OnRestoreSendStats.
                if (!intent.hasExtra(EXTRA_RESTORE_TOTAL_SIZE)) {
                    mOnUiBroadcastReceiverUpdated.OnRestoreProgressUpdate();
                    if (mOnUiBroadcastReceiverUpdated2 != null) {
                        mOnUiBroadcastReceiverUpdated2.OnRestoreProgressUpdate();
                    }
                } else {
                    if (intent.hasExtra(EXTRA_RESTORE_SUCCESS_COUNT)) {
                        // These unboxing casts need the sender to have stored int and long values,
                        // as the counts overload does.
                        int successCount = (int) intent.getSerializableExtra(EXTRA_RESTORE_SUCCESS_COUNT);
                        int failedCount = (int) intent.getSerializableExtra(EXTRA_RESTORE_FAILED_COUNT);
                        int totalCount = (int) intent.getSerializableExtra(EXTRA_RESTORE_TOTAL_COUNT);
                        long totalSize = (long) intent.getSerializableExtra(EXTRA_RESTORE_TOTAL_SIZE);

                        mOnUiBroadcastReceiverUpdated.OnRestoreSendStats(successCount, failedCount, totalCount, totalSize);
                        if (mOnUiBroadcastReceiverUpdated2 != null) {
                            mOnUiBroadcastReceiverUpdated2.OnRestoreSendStats(successCount, failedCount, totalCount, totalSize);
                        }
                    } else {
                        mOnUiBroadcastReceiverUpdated.OnRestoreProgressUpdate();
                        if (mOnUiBroadcastReceiverUpdated2 != null) {
                            mOnUiBroadcastReceiverUpdated2.OnRestoreProgressUpdate();
                        }
                    }
                }
            }

            //******************************************
            // <DASHBOARD_STATUS>
            //******************************************
            else if (intent.getSerializableExtra(EXTRA_PROCESS_TYPE).equals(EXTRA_DASHBOARD_STATUS)) {
                mOnUiBroadcastReceiverUpdated.OnDashboardStatusUpdate();
                if (mOnUiBroadcastReceiverUpdated2 != null) {
                    mOnUiBroadcastReceiverUpdated2.OnDashboardStatusUpdate();
                }
            }
        } catch (Exception ex) {
            // Any exception during dispatch, including one thrown by a callback, is printed and
            // the rest of that broadcast is skipped.
            ex.printStackTrace();
        }
    }

    //******************************************
    // <SEND API>
    //******************************************
    public void sendDashboardStatus() {
        // Dashboard updates carry only the process type and are always forced past the throttle.
        Intent broadcastIntent = new Intent(UPDATE_UI_BROADCAST_ACTION);
        broadcastIntent.putExtra(EXTRA_PROCESS_TYPE, EXTRA_DASHBOARD_STATUS);
        sendBroadcast(mContext, broadcastIntent, true);
    }

    /**
     * Shorthand with no category, name, progress or counts; -1 stands for no progress.
     */
    public void sendBackupStatus(Context context, BackupStatus eStatusType) {
        sendBackupStatus(context, eStatusType, null, null, -1, null);
    }

    public void sendBackupStatus(Context context, BackupStatus eStatusType, Enumeration.FileType eFileType) {
        sendBackupStatus(context, eStatusType, eFileType, null, -1, null);
    }

    /**
     * Builds the backup intent, adding each optional extra only when it carries a value, then
     * sends it, forcing the send for status changes listed below.
     */
    public void sendBackupStatus(Context context,
                                 BackupStatus eStatusType,
                                 Enumeration.FileType eFileType,
                                 String fileName,
                                 long fileProgress,
                                 String uploadCountAndPendingCount) {
        Intent broadcastIntent = new Intent(UPDATE_UI_BROADCAST_ACTION);
        broadcastIntent.putExtra(EXTRA_PROCESS_TYPE, EXTRA_BACKUP_PROCESS);
        broadcastIntent.putExtra(EXTRA_STATUS_TYPE, eStatusType);

        if (eFileType != null) {
            // For exported types the caller's name and progress are discarded and replaced from
            // the backup service's object list; if no entry matches the type, neither is sent.
            if (AppUtil.isExportedType(eFileType)) {
                ArrayList<G9UIObject> mBackupObjectsMap = BackupService.getBackupObjectsMap(context);
                // exported types report the name and progress tracked by the backup service only
                fileName = null;
                fileProgress = -1;
                for (int i = 0; i < mBackupObjectsMap.size(); i++)
                    if (mBackupObjectsMap.get(i).getType() == eFileType) {
                        // For example, an entry at 42 percent yields fileProgress 42 and the enum
                        // name as file name, or the localized string for contacts and messages.
                        fileProgress = (long) mBackupObjectsMap.get(i).getProgressPercentage();
                        fileName = eFileType.name();
                        if (eFileType.isContacts() || eFileType.isMessages())
                            fileName = context.getString(eFileType.getResStringId());
                        // A counts string given by the caller wins; the entry's status text is
                        // used only when none was given.
                        if (uploadCountAndPendingCount == null) {
                            uploadCountAndPendingCount = mBackupObjectsMap.get(i).getStatusStringText();
                        }
                        break;
                    }
            }
        } else {
            // without a category no file name or progress is sent
            fileName = null;
            fileProgress = -1;
        }


        if (eFileType != null) {
            broadcastIntent.putExtra(EXTRA_CURRENT_CATEGORY_TYPE, eFileType);
        }
        if (fileName != null) {
            broadcastIntent.putExtra(EXTRA_CURRENT_FILE_NAME, fileName);
        }
        // -1 is the "absent" marker, so a progress of -1 is never put in the intent.
        if (fileProgress != -1) {
            broadcastIntent.putExtra(EXTRA_CURRENT_FILE_PROGRESS, fileProgress);
        }
        if (uploadCountAndPendingCount != null) {
            broadcastIntent.putExtra(EXTRA_UPLOAD_COUNT_AND_PENDING_COUNT, uploadCountAndPendingCount);
        }
        if (eStatusType == BackupStatus.SERVICE_STOPPED) {
            // A stopped service is also marked as no longer initializing, before the broadcast
            // goes out.
            BackupService.setServiceInitializing(false);
        }

        boolean isForcedSend = false;
        // These lifecycle statuses bypass the 300 ms throttle; other backup statuses can be
        // dropped when they follow a send too closely.
        if (eStatusType == BackupStatus.SCANNER_FINISHED
                || eStatusType == BackupStatus.BACKUP_STARTED
                || eStatusType == BackupStatus.BACKUP_FINISHED
                || eStatusType == BackupStatus.UPLOAD_STARTED
                || eStatusType == BackupStatus.SERVICE_STOPPED) {
            isForcedSend = true;
        }

        sendBroadcast(context, broadcastIntent, isForcedSend);
    }

    /**
     * Sends the total size without counts, so the receiver treats it as a progress update; the
     * status is not put in the intent and only forces the send when it is RESTORE_FINISHED.
     */
    public void sendBroadcastToUIForRestore(Context context, Enumeration.RestoreStatus eRestoreStatusType, long filesSize, boolean force) {
        Intent broadcastIntent = new Intent(UPDATE_UI_BROADCAST_ACTION);
        broadcastIntent.putExtra(EXTRA_PROCESS_TYPE, EXTRA_RESTORE_PROCESS);
        broadcastIntent.putExtra(EXTRA_RESTORE_TOTAL_SIZE, filesSize);

        if (eRestoreStatusType == Enumeration.RestoreStatus.RESTORE_FINISHED) {
            force = true;
        }
        sendBroadcast(context, broadcastIntent, force);
    }

    /**
     * Carries full counts and size and is always forced; the receiver turns it into
     * OnRestoreSendStats.
     */
    public void sendBroadcastToUIForRestore(Context context, Enumeration.RestoreStatus eRestoreStatusType, int successCount
            , int failedCount, int totalCount, long totalSize) {

        Intent broadcastIntent = new Intent(UPDATE_UI_BROADCAST_ACTION);
        broadcastIntent.putExtra(EXTRA_PROCESS_TYPE, EXTRA_RESTORE_PROCESS);
        broadcastIntent.putExtra(EXTRA_RESTORE_STATUS, eRestoreStatusType);
        broadcastIntent.putExtra(EXTRA_RESTORE_TOTAL_COUNT, totalCount);
        broadcastIntent.putExtra(EXTRA_RESTORE_TOTAL_SIZE, totalSize);
        broadcastIntent.putExtra(EXTRA_RESTORE_SUCCESS_COUNT, successCount);
        broadcastIntent.putExtra(EXTRA_RESTORE_FAILED_COUNT, failedCount);

        sendBroadcast(context, broadcastIntent, true);
    }

    /**
     * Status only, with no total size, so the receiver calls OnRestoreProgressUpdate; always
     * forced.
     */
    public void sendBroadcastToUIForRestore(Context context, Enumeration.RestoreStatus eRestoreStatusType) {
        Intent broadcastIntent = new Intent(UPDATE_UI_BROADCAST_ACTION);
        broadcastIntent.putExtra(EXTRA_PROCESS_TYPE, EXTRA_RESTORE_PROCESS);
        broadcastIntent.putExtra(EXTRA_RESTORE_STATUS, eRestoreStatusType);

        sendBroadcast(context, broadcastIntent, true);
    }

    /**
     * Sent without a process type; onReceive checks for this key first and returns.
     */
    public void forceAuthUserCalled(Context context) {
        Intent broadcastIntent = new Intent(UPDATE_UI_BROADCAST_ACTION);
        broadcastIntent.putExtra(EXTRA_FORCE_SYNC, "true");

        sendBroadcast(context, broadcastIntent, true);
    }

    private void sendBroadcast(Context context, Intent intent, boolean forcedSend) {
        // Example: an unforced send 120 ms after the last one is dropped; at 300 ms or later it
        // goes out and resets the clock. Forced sends reset it too, so an unforced send within 300
        // ms after them is dropped.
        if (forcedSend || System.currentTimeMillis() - lastBroadcastTime >= 300) {
            lastBroadcastTime = System.currentTimeMillis();
            // The backup status ordinal is saved only for broadcasts actually sent, so dropped
            // updates never reach shared preferences.
            if (intent.hasExtra(EXTRA_STATUS_TYPE)) {
                BackupStatus status = (BackupStatus) intent.getSerializableExtra(EXTRA_STATUS_TYPE);
                SharedPrefUtil.setBackupStatus(context, status.ordinal());
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
    //******************************************
    // </SEND API>
    //******************************************

}
