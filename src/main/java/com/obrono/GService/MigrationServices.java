/*
 * Runs a data migration in a background service, kept in the foreground on Android O and later.
 * Each start builds a MigrationManager, posts a start event, and on a new thread runs
 * initializeValues and start. For the main device it then shows a finished notification, sets up
 * instant backup, and starts timeline backup or scanning. However the thread ends, it stops the
 * service, calls killLockOnService and clears the static running flag. A LocationSetEvent from the
 * bus is passed on to the manager, and the static start helper checks the flag and the running
 * service to avoid a double start.
 */
package com.obrono.GService;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.InstantBackupManager;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.gcloudbackup.R;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.LocationSetEvent;
import com.obrono.timeline.MigrationEvent;
import com.obrono.timeline.MigrationManager;
import com.obrono.timeline.MigrationStartEvent;
import com.squareup.otto.Subscribe;

public class MigrationServices extends Service {

    private static final String TAG = "MigrationServices";
    /**
     * The service itself, used as the context for helpers and for bus registration.
     */
    private Context mContext = MigrationServices.this;
    private G9Utility mUtility;
    private G9Log mLog;
    /**
     * True until a start intent supplies EXTRA_IS_MAIN_DEVICE; it gates the finish notification,
     * instant-backup setup and timeline start.
     */
    private boolean mIsMainDevice = true;
    private DataStorage mDataStorage;
    private G9NotificationManager mNotificationManager;
    /**
     * Static so start can check it without an instance; set true by start and onStartCommand,
     * cleared when the migration thread ends and in onDestroy.
     */
    private static boolean mIsServiceRunning = false;
    private MigrationManager mMigrationManager;
    private Thread mMigrationThread = null;
    public static final String EXTRA_IS_MAIN_DEVICE = "extra_is_main_device";
    private G9SharedPreferences mSharedPreferences;
    private G9NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        this.mUtility = new G9Utility(mContext);
        this.mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        this.mNotificationManager = new G9NotificationManager(mContext);
        this.mDataStorage = new DataStorage(mContext);
        // Registers mContext, which is this service, so vLocationReceived gets LocationSetEvent
        // posts; onDestroy unregisters the same object.
        BusProvider.getInstance().register(this.mContext);
        mLog = new G9Log().prepareLogSession(MigrationServices.class);
        log("onCreate :: Done");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = new G9NotificationManager(this);
            Notification native_notification = new NotificationCompat.Builder(this, notificationManager.getNotificationsChannle().getId())
                    .setContentTitle(getString(R.string.migration_dialog_title))
                    .setSmallIcon(R.drawable.notification_logo)
                    .setSound(null)
                    .setContentText(getString(R.string.migration_dialog_message))
                    .build();
            // Started through startForegroundService on O and later, so startForeground must
            // follow.
            startForeground(1, native_notification);
        }
    }

    /**
     * Every start builds a new manager and thread. After a restart the original intent is
     * redelivered, so mIsMainDevice is read from the caller's extra again.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        mIsServiceRunning = true;
        log("onStartCommand :: Start");
        this.mMigrationManager = new MigrationManager(mContext);
        mMigrationManager.sendMigrationStartEvent(new MigrationStartEvent());
        mMigrationThread = new Thread() {
            @Override
            public void run() {
                try {
                    if (intent != null) {
                        // A missing extra counts as main device.
                        mIsMainDevice = intent.getBooleanExtra(EXTRA_IS_MAIN_DEVICE, true);
                        mMigrationManager.mIsMainDevice = mIsMainDevice;
                    }
                    log("onStartCommand :: mIsMainDevice :: " + mIsMainDevice);
                    mMigrationManager.initializeValues();
                    mMigrationManager.start();
                    // Runs only if start returns without throwing; an exception skips the
                    // finishing steps and sends an ERROR MigrationEvent with 0 and 0.
                    setFinishMigrationService();
                    startTimelineService();
                } catch (Exception e) {
                    log("onStartCommand :: Exception :: " + mUtility.getErrorMessage(getClass(), e));
                    mMigrationManager.sendMigrationEvent(new MigrationEvent(MigrationEvent.MigrationType.ERROR, 0, 0));
                } finally {
                    // Runs on success and failure alike, stopping the service from its own worker
                    // thread.
                    stopMigrationService();
                    mMigrationManager.killLockOnService();
                    mIsServiceRunning = false;
                }
            }
        };
        mMigrationThread.start();

        return START_REDELIVER_INTENT;
    }

    /**
     * Stops only while the OS still lists this service under its class name; stopService then
     * leads to onDestroy.
     */
    public void stopMigrationService() {
        String packageName = "com.obrono.GService.MigrationServices";
        if (GSUtilities.bIsServiceRunning(mContext, packageName)) {
            Intent t = new Intent(mContext.getApplicationContext(), MigrationServices.class);
            mContext.stopService(t);
            log("stopMigrationService :: Stoped");
        }
    }

    /**
     * Nothing starts unless this is the main device and TimelineService is not already running. A
     * signed-in user gets the first-time backup; otherwise the upload store is emptied,
     * PendingFile is reset to "0" and the timeline scanner is started.
     */
    private void startTimelineService() {
        String packageName = "com.obrono.GService.TimelineService";
        if (!GSUtilities.bIsServiceRunning(mContext, packageName) && mIsMainDevice) {
            if (this.mUtility.isSingIn()) {
                BackupServiceUtil.runFirstTimeBackup(mContext);
            } else {
                mDataStorage.openDBConnection();
                mDataStorage.cleanUploadStore();
                mSharedPreferences.setPreferences("PendingFile", "0");
                BackupServiceUtil.startTimelineScanner(mContext);
            }
            log("startTimelineService :: Start");
        } else {
            log("startTimelineService :: Already running or Not Main Device");
        }
    }

    /**
     * Only the main device gets the finished notification, the tutorial flag and instant-backup
     * setup; an exception here is caught by the migration thread.
     */
    private void setFinishMigrationService() throws Exception {
        if (mIsMainDevice) {
            this.mNotificationManager.vShowMemoriesNotifications(Enumeration.NotificationType.MigrationFinished, 0);
            SharedPrefUtil.setShowTutorial(mContext, true);
            setInstanceBackupEnable();
        }
    }

    /**
     * Instant backup is on when photo or video backup is chosen, which starts the observer and
     * stores EnableInstantBackup as true; with neither it closes the observer and stores false.
     */
    private void setInstanceBackupEnable() throws Exception {
        InstantBackupManager oInstantBackupManager = new InstantBackupManager(this.mContext);
        boolean isPhotoChecked = SharedPrefUtil.isBackupPhoto(mContext);
        boolean isVideoChecked = SharedPrefUtil.isBackupVideo(mContext);
        if (!isPhotoChecked && !isVideoChecked) {
            oInstantBackupManager.closePhotoesObserver();
            mSharedPreferences.setPreferences("EnableInstantBackup", false);
            log("setInstanceBackupEnable :: Disable");
        } else {
            oInstantBackupManager.vInitiatePhotoesObserver(false);
            mSharedPreferences.setPreferences("EnableInstantBackup", true);
            log("setInstanceBackupEnable :: Enable");
        }
    }

    /**
     * Forwards LocationSetEvent, which LocationUpdateIntentService posts after an SMS-locator fix,
     * to the manager.
     */
    @Subscribe
    public void vLocationReceived(LocationSetEvent event) {
        this.mMigrationManager.vLocationReceived(event);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        log("onDestroy :: Start");
        BusProvider.getInstance().unregister(this);
        // Interrupts the migration thread, which only ends the work if that work responds to
        // interruption.
        stopThread();
        log("onDestroy :: End");
        mIsServiceRunning = false;
        super.onDestroy();
    }

    public static boolean isServiceRunning() {
        return mIsServiceRunning;
    }

    /**
     * The field is cleared before the interrupt, so repeated calls interrupt a given thread only
     * once.
     */
    public synchronized void stopThread() {
        if (mMigrationThread != null) {
            Thread moribund = mMigrationThread;
            mMigrationThread = null;
            moribund.interrupt();
        }
    }

    private void log(String message) {
        this.mLog.Log(TAG + " :: " + message);
    }

    /**
     * Starts only when neither the OS nor the static flag reports the service running; setting the
     * flag at once blocks a second call made before onStartCommand runs.
     */
    public static void start(Context context, boolean isMainDevice) {
        if (!isRunning(context) && !isServiceRunning()) {
            Intent intentMigration = new Intent(context.getApplicationContext(), MigrationServices.class);
            intentMigration.putExtra(EXTRA_IS_MAIN_DEVICE, isMainDevice);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intentMigration);
            } else {
                context.startService(intentMigration);
            }
            mIsServiceRunning = true;
        }
    }

    /**
     * Looks the service up by its class name through GSUtilities.
     */
    public static boolean isRunning(Context context) {
        return GSUtilities.bIsServiceRunning(context, "com.obrono.GService.MigrationServices");
    }
}
