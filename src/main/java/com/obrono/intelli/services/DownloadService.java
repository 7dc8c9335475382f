/*
 * Runs download jobs in the background, one thread per start request. Each onStartCommand with
 * extras records the job id, takes a shared partial wake lock and starts a DownloadJob on a new
 * thread, with this service as listener. onJobFinished removes the id and clears that job's
 * pending files; once no ids remain, it clears all pending files and stops the service. onDestroy
 * clears the static running flag, releases the wake lock and interrupts every job thread.
 */
package com.obrono.intelli.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.DownloadJob;
import com.obrono.intelli.entities.DownloadJobListener;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.Utility.G9Log;

import java.util.ArrayList;

public class DownloadService extends Service implements DownloadJobListener {

    /**
     * Static so callers can check isServiceRunning without binding. It is set true for each
     * accepted start and false in onDestroy.
     */
    private static boolean isRunning;

    /**
     * Ids of jobs started and not yet reported finished; the service stops when this list becomes
     * empty.
     */
    public ArrayList<Long> mDownloadJobsIDs = new ArrayList<>();

    public static boolean isServiceRunning() {
        return isRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "GENIESOFT_BACKUP_NOTIFICATION_CHANNEL";
            String CHANNEL_NAME = getString(R.string.title_notifications);
            int NOTIFICATION_CODE = 4;

            NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            chan.setSound(null,null);
            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            // Notification id 4, on the same channel as the other services.
            startForeground(NOTIFICATION_CODE, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.foreground_download_service_notification_title))
                    .setSmallIcon(com.tag.instagramdemo.R.drawable.ic_icon)
                    .setSound(null)
                    .setContentText(getString(R.string.foreground_download_service_notification_message))
                    .build());
        }
    }

    public static void setRunning(boolean running) {
        isRunning = running;
    }

    Context mContext;
    public static String IsDownloadFolderKey = "IsDownloadFolder";
    public static String NotificationIDKey = "NotificationID";
    public static String shouldUpdateNotificationsKey = "shouldUpdateNotifications";


    G9Log mG9Log;
    ArrayList<Thread> mDownloadThreads = new ArrayList<Thread>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this;
        // A null intent, or one without extras, stops the service instead of starting a job.
        if(intent != null && intent.getExtras() != null)
        {
            setRunning(true);
            final boolean targetIsDownloadFolder = intent.getBooleanExtra(IsDownloadFolderKey, false);
            // A missing id defaults to 0, so two starts without an id share job id 0.
            final long mServiceID= intent.getLongExtra(NotificationIDKey, 0);
            final boolean shouldUpdateNotifications = intent.getBooleanExtra(shouldUpdateNotificationsKey, true);
            mDownloadJobsIDs.add(mServiceID);

            mG9Log = G9Log.getInstance(mContext, this.getClass());

            // One wake lock is shared by all jobs and released once in onDestroy
            if (wakeLock == null) {
                PowerManager pm=(PowerManager) getSystemService(POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RestoreService");
                wakeLock.setReferenceCounted(false);
            }
            // Reference counting is off, so repeated acquire calls need only the single release in
            // onDestroy.
            wakeLock.acquire();

            // Each job gets its own thread; the threads are kept in a list so onDestroy can
            // interrupt them.
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadJob mDownloadJob = new DownloadJob(mContext, mServiceID, targetIsDownloadFolder, shouldUpdateNotifications, DownloadService.this);
                    mDownloadJob.start();
                }
            });
            mDownloadThreads.add(mThread);
            mThread.start();
        }else{
            stopSelf();
        }
        // Not sticky: if the process is killed, the system does not restart the service.
        return START_NOT_STICKY;
    }
    private PowerManager.WakeLock wakeLock;
    @Override
    public void onDestroy() {
        setRunning(false);
        if (wakeLock != null) {
            wakeLock.release();
        }
        for (Thread mThread : mDownloadThreads) {
            mThread.interrupt();
        }
        super.onDestroy();
    }



    /**
     * Packs the flags and id into the extras read by onStartCommand. On O and later the service
     * must call startForeground, which onCreate does.
     */
    public static void startJob(Context context, boolean IsDownloadFolder, boolean shouldUpdateNotifications, long ID){
        Intent downloadIntent = new Intent(context, DownloadService.class);
        downloadIntent.putExtra(IsDownloadFolderKey, IsDownloadFolder);
        downloadIntent.putExtra(shouldUpdateNotificationsKey, shouldUpdateNotifications);
        downloadIntent.putExtra(NotificationIDKey, ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(downloadIntent);
        } else {
            context.startService(downloadIntent);
        }
    }

    @Override
    public void onJobFinished(long jobID) {

        // remove with a long argument autoboxes to Long and removes by value, not by index.
        if(mDownloadJobsIDs.contains(jobID)){
            mDownloadJobsIDs.remove(jobID);
            DataStorage.clearDownloadPendingFilesForJobID(mContext, jobID);
        }

        // Also reached for an unknown id, so a finish report that leaves the list empty still
        // stops the service.
        if(mDownloadJobsIDs.size() == 0){
            DataStorage.clearDownloadPendingFiles(mContext);
            stopSelf();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
