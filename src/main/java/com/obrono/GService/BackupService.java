/*
 * Runs a backup as an Android service. Each start marks the backup as running, broadcasts that it
 * has started, opens storage and launches an UploadHandler on a worker thread, then claims pending
 * bonus space and handles pending transactions. The upload handler, the worker thread and the
 * running flag are static, so the static accessors can read them without a service instance.
 * Location events from the Otto bus are forwarded to the upload handler while one exists. On
 * destroy the service reports the finish status, clears the running flags, drops the handler,
 * interrupts the last worker thread and raises a notification if backup permissions are denied.
 */
package com.obrono.GService;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.DataUploading;
import com.obrono.Entity.UploadHandler;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PendingTransactions;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.gcloudbackup.R;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.LocationSetEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class BackupService extends Service {
    // Class Members


    private static UploadHandler oUploadHandler;
    /**
     * Holds the last worker thread started by this class; vStopThread interrupts only this one.
     */
    private static volatile Thread tThread = null;
    /**
     * Volatile so a value written on the main thread is seen by other threads that call
     * isServiceRunning.
     */
    private static volatile boolean sIsScannerRunning = false;

    // local variables
    private G9Log oG9Log;
    private UserManager oUserManager;
    private PendingTransactions oPendingTransactions;
    private G9NotificationManager notificationManager;

    private DataStorage mDataStorage;

    // region Lifecycle event Handlers
    @Override
    public void onCreate() {
        super.onCreate();
        mDataStorage = new DataStorage(this);
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(this.getClass());
        oG9Log.Log("TimeLineService::onCreate");
        oPendingTransactions = new PendingTransactions(this);
        // Registered once per instance, here and not in onStartCommand, which can run several
        // times per instance; onDestroy unregisters once.
        BusProvider.getInstance().register(this);

        //For android O show notification when service is running
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and above the service promotes itself to foreground with notification
            // id 1; tapping the notification brings an existing dashboard to the front through
            // SINGLE_TOP and REORDER_TO_FRONT, instead of stacking a new one.
            notificationManager = new G9NotificationManager(this);
            Intent intent = new Intent(this, DashboardContainerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(this, notificationManager.getNotificationsChannle().getId())
                    .setContentTitle(getString(R.string.foreground_backup_service_notification_title))
                    .setSmallIcon(R.drawable.notification_logo)
                    .setSound(null)
                    .setVibrate(null)
                    .setContentText(getString(R.string.foreground_backup_service_notification_message))
                    .setContentIntent(pendingIntent)
                    .build();
            startForeground(1, notification);
        }
    }

    /**
     * Can run several times for one instance, and each run starts another upload thread and
     * repeats the flag and broadcast steps. START_STICKY asks the system to recreate the service
     * after it is killed, and it then calls this method again with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int nStartId) {
        oG9Log.Log("TimelineService:: handleStart ::Start");
        setServiceRunning(true);
        SharedPrefUtil.setBackupRunning(this, true);
        // Sets ResumeBackup to false because the backup is now running rather than waiting to
        // resume.
        G9SharedPreferences.getInstance(this).setPreferences("ResumeBackup", false);
        UiBroadcastReceiver.vFillIntentData(this, BackupStatus.BACKUP_STARTED);

        // Opened before vSendPendingTransactions reads the more-space map from the same storage.
        mDataStorage.openDBConnection();
        vManageUpload();
        AppsUtil.registerFCMTokenOnG9ServerIfNeeded(this);
        vSendPendingTransactions();
        return Service.START_STICKY;
    }

    /**
     * The handler is created inside the new thread, so the upload work stays off the main thread
     * and oUploadHandler is set only once that thread runs.
     */
    public void vManageUpload() {
        tThread = new Thread(new Runnable() {
            @Override
            public void run() {
                oUploadHandler = new UploadHandler(BackupService.this);
                oUploadHandler.startBackUp();
            }
        });
        tThread.start();
    }

    /**
     * For each entry in the more-space map whose value is 2, starts a separate thread that calls
     * UpdateBonusSpace with the entry's key; for example, {3:2, 7:1} starts one thread, for key 3.
     * Failures are only printed. Pending transactions are handled afterwards whatever the map
     * holds, including when it is empty.
     */
    public void vSendPendingTransactions() {
        oUserManager = new UserManager(this);
        HashMap<Integer, Integer> MoreSpaceItems = mDataStorage.sReadMoreSpaceItemHash();
        // containsValue skips the key scan when no entry has the value 2.
        if (MoreSpaceItems.containsValue(2)) {
            Set<Integer> asd = MoreSpaceItems.keySet();
            Iterator<Integer> iterator = asd.iterator();
            while (iterator.hasNext()) {
                // A final copy, so the anonymous Runnable can capture the key.
                final int Key = iterator.next();
                int value = MoreSpaceItems.get(Key);
                if (value == 2) {
                    // Each new thread is stored in tThread over the previous one, so vStopThread
                    // interrupts only the last thread started.
                    tThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                oUserManager.UpdateBonusSpace(Key);
                            } catch (CustomExceptions e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    tThread.start();
                }
            }
        }
        oPendingTransactions.HandlePendingTransactions();
    }

    /**
     * Returning null means clients cannot bind; the service is used only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        oG9Log.Log("BackupService::onDestroy:: start");

        // The finish broadcast is skipped when the upload manager's last error is account expired,
        // quota exceeded or SD not mounted, and also when no handler or manager exists.
        if (oUploadHandler != null && oUploadHandler.oUploadManager != null) {
            if (oUploadHandler.oUploadManager.eMessage != Enumeration.ErrorMessage.AccountExpired &&
                    oUploadHandler.oUploadManager.eMessage != Enumeration.ErrorMessage.QuotaExceeded &&
                    oUploadHandler.oUploadManager.eMessage != Enumeration.ErrorMessage.SDNotMount) {
                UiBroadcastReceiver.vFillIntentData(this, BackupStatus.BACKUP_FINISH);
            }
        }
        // Matches the single register call in onCreate.
        BusProvider.getInstance().unregister(this);
        SharedPrefUtil.setScanningFiles(this, false);
        setServiceRunning(false);
        SharedPrefUtil.setBackupRunning(this, false);
        // Closes the handler's connection before its references are dropped.
        if (oUploadHandler != null)
            oUploadHandler.killConnection();
        if (oUploadHandler != null) {
            if (oUploadHandler.oUploadManager != null) {
                oUploadHandler.oUploadManager = null;
                oUploadHandler = null;
            }
        }
        vStopThread();

        String[] mPermissions = GSUtilities.getBackupSelectionPermissions(this);

        PermissionsUtil permissions = new PermissionsUtil(this);

        // On every destroy, if any backup permission is denied, the UI receives PERMISSION_DENIED
        // and a permission notification is forced.
        if (permissions.checkListPermissionIfDenied(mPermissions)) {
            UiBroadcastReceiver.vFillIntentData(this, BackupStatus.PERMISSION_DENIED);
            G9NotificationManager g9NotificationManager = new G9NotificationManager(this);
            g9NotificationManager.vForceShowNotification(Enumeration.NotificationType.PermissionNeeded, getString(R.string.notification_permissions_msg), getString(R.string.permissions_denied), true);
        }
        super.onDestroy();
    }

    /**
     * Copies tThread to a local and clears the field before interrupting, so a second call does
     * nothing. Interrupt only sets the thread's flag, so the thread stops only if its code checks
     * the flag or is blocked in an interruptible call. The lock is on this instance, so it orders
     * calls made on the same service object only.
     */
    public synchronized void vStopThread() {
        if (tThread != null) {
            Thread moribund;
            moribund = tThread;
            tThread = null;
            moribund.interrupt();
        }
    }

    // endregion

    // Events
    @Subscribe
    public void vLocationReceived(LocationSetEvent locationSetEvent) {
        // This is an Otto subscriber, and events that arrive while no upload handler exists are
        // dropped.
        if (oUploadHandler != null)
            oUploadHandler.vLocationReceived(locationSetEvent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    // Getter Setters
    public static boolean isServiceRunning() {
        // True from a call to onStartCommand until onDestroy; the flag is static, so it reflects
        // the latest start or destroy of any instance.
        return sIsScannerRunning;
    }

    public static void setServiceRunning(boolean isScannerRunning) {
        BackupService.sIsScannerRunning = isScannerRunning;
    }

    /**
     * Places items with status NO_BACKUP_CHANGE after all others and orders each group by
     * ascending sort order; for example, A (changed, order 5), B (NO_BACKUP_CHANGE, order 1) and C
     * (changed, order 2) sort as C, A, B.
     */
    public static class CustomComparator implements Comparator<DataUploading> {
        @Override
        public int compare(DataUploading obj1, DataUploading obj2) {
            if (obj1.getStatus() == BackupStatus.NO_BACKUP_CHANGE && obj2.getStatus() != BackupStatus.NO_BACKUP_CHANGE) {
                return 1;
            } else if (obj1.getStatus() != BackupStatus.NO_BACKUP_CHANGE && obj2.getStatus() == BackupStatus.NO_BACKUP_CHANGE) {
                return -1;
            } else {
                // Equal sort orders return 0, and Collections.sort is stable, so such items keep
                // their order from the map's values.
                return obj1.getSortOrder() > obj2.getSortOrder() ? 1 : (obj1.getSortOrder() < obj2.getSortOrder() ? -1 : 0);
            }
        }
    }

    // Public Functions
    public static ArrayList<DataUploading> getUploadedFilesStatus() {
        ArrayList<DataUploading> uploadFileList;
        // Copies the handler's current values into a new sorted list; with no handler it returns
        // an empty list, never null.
        if (oUploadHandler != null) {
            uploadFileList = new ArrayList<DataUploading>(oUploadHandler.getMapUploadedFiles().values());
            Collections.sort(uploadFileList, new CustomComparator());
        } else {
            uploadFileList = new ArrayList<DataUploading>();
        }
        return uploadFileList;
    }
}
