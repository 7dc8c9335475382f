/*
 * Acts on a broadcast only for logged-in users while timeline backup is running. With external
 * storage mounted it starts the timeline service; otherwise it stops that service unless the
 * timeline scanner is running. Errors are printed, and the utility reference is cleared after each
 * broadcast.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.G9Utility;

public class MediaMountedReceiver extends BroadcastReceiver {

    private G9Utility oUtility;

    @Override
    public void onReceive(Context context, Intent intent) {

        oUtility = new G9Utility(context);
        try {

            if (!oUtility.isLoggedInUser()) {
                return;
            }

            //start if Timeline Backup is running
            if (BackupServiceUtil.isBackupRunning(context)) {

                // Only the fully mounted state starts the service; any other state, such as
                // read-only, takes the stop branch.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    BackupServiceUtil.startTimelineService(context);
                } else {
                    //check if Timeline Scanner is running before stopping
                    if (!BackupServiceUtil.isScannerRunning(context)) {
                        //stop if Timeline Backup is stopped
                        BackupServiceUtil.stopTimelineService(context);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            oUtility = null;
        }
    }
}
