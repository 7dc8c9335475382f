/*
 * Handles network change broadcasts for a logged-in user. Each broadcast is relayed locally as
 * NETWORK_BROADCAST, and the backup service is stopped when bAllowBackupOnWifi returns false.
 * Otherwise, if no migration runs, it either schedules a delayed restart of a running or resuming
 * backup or updates the dashboard status. A static flag alternates, so each handled broadcast is
 * followed by one that only resets the flag. A static Timer, guarded by the class lock, lets only
 * the most recently scheduled restart task fire.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obrono.Entity.BackupStatus;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.G9Utility;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class ConnectivityReceiver extends BroadcastReceiver {

    private final Logger log;
    private Context mContext;
    private G9Utility oUtility;


    /**
     * Static so it carries over between receiver instances; true means the next broadcast is
     * handled, and false means that broadcast only resets this flag.
     */
    private static boolean firstConnect = true;
    private static Timer timer;
    /**
     * Delay before the restart task fires: 10000 ms, that is, 10 seconds.
     */
    private static int TIMETORESET = 10000;

    public static String NETWORK_BROADCAST = "NETWORK_BROADCAST";

    public ConnectivityReceiver() {
        log = Logger.getLogger("ConnectivityReceiver");
    }

    @Override
    public void onReceive(Context inContext, Intent intent) {
        mContext = inContext;
        oUtility = new G9Utility(mContext);
        // Logged-out users get no local broadcast and no service changes.
        if (!oUtility.isLoggedInUser()) return;
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(NETWORK_BROADCAST));

        try {
            log.info("Connectivity Receiver");
            if (!BackupSettingUtil.bAllowBackupOnWifi(inContext)) {  // Only Wifi is selected
                vPreformStopGUI();
            } else if (!oUtility.isMigrationRunning()) {
                if (!firstConnect) {
                    log.info("echo Connectivity Receiver");
                    firstConnect = true;
                } else {
                    log.info("Start Service Connectivity Receiver");

                    if (BackupServiceUtil.isBackupRunning(inContext) || BackupServiceUtil.isResumingBackup(inContext)) {
                        // Cancelling the previous timer before scheduling a new one means a burst
                        // of broadcasts within 10 seconds leads to a single restart, 10 seconds
                        // after the last broadcast.
                        synchronized (ConnectivityReceiver.class) {
                            if (timer != null)
                                timer.cancel();
                            timer = new Timer();
                            timer.schedule(new StartServiceTask(), TIMETORESET);
                        }
                    } else {
                        oUtility.handleDahsboardStatusfinally(inContext);
                    }
                    firstConnect = false;
                }
            }
        } catch (Exception e) {
            log.info("ConnectivityReceiver : Exception= " + oUtility.getErrorMessage(this.getClass(), e));
        }
    }

    /**
     * Cancels any pending restart, then stops the backup service and reports waiting for wifi,
     * unless the scanner is running. The flag is reset so the next allowed broadcast is handled.
     */
    private void vPreformStopGUI() {
        synchronized (ConnectivityReceiver.class) {
            if (timer != null) {
                log.info("Canceling Timer Task");
                timer.cancel();
                timer = null;
            }
        }
        log.info("Stop Service Connectivity Receiver");

        if (!BackupServiceUtil.isScannerRunning(mContext)) { //If scanner is running then we will wait until scanner complete
            BackupServiceUtil.stopTimelineService(mContext);
            UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.WAITING_FOR_WIFI_CONNECTION);

        }

        firstConnect = true;
    }

    /**
     * Called only from StartServiceTask while it holds the class lock, after the task has checked
     * that its timer is still the current one.
     */
    private void vHandleFiringService() {
        log.info("vHandleFiringService :: Starting Service from timer");
        timer.cancel();
        timer = null;
        BackupServiceUtil.startTimelineService(mContext);
    }

    class StartServiceTask extends TimerTask {
        /**
         * Captured at construction, right after onReceive assigns the new timer, so a task whose
         * timer was later replaced or cleared sees a mismatch and returns.
         */
        private final Timer owner = timer;

        public void run() {
            synchronized (ConnectivityReceiver.class) {
                if (owner != timer) return;
                vHandleFiringService();
            }
        }
    }

}
