/*
 * Receives notification action intents and, for the cancel-download action, sends a local
 * broadcast aimed at one download job.
 */
package com.obrono.intelli.entities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrono.intelli.utility.AppUtil;

public class NotificationActionHandler extends BroadcastReceiver {

    public static final String ACTION_TYPE="ACTION_TYPE";
    public static final String ACTION_CANCEL_DOWNLOAD_JOB="cancel_download_job";
    public static final String DOWNLOAD_EXTRA_JOB_ID ="DOWNLOAD_EXTRA_JOB_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null){
            // A missing or empty action type is ignored, and unknown types fall through the switch
            // with no effect.
            if(!AppUtil.isNullOrEmpty(intent.getStringExtra(ACTION_TYPE))){

                switch (intent.getStringExtra(ACTION_TYPE)){
                    case ACTION_CANCEL_DOWNLOAD_JOB:
                        // The local action is DownloadJob.jobCancelReceiverFilter with the job id
                        // appended, e.g. id "7" gives the filter string plus "7", so only the
                        // receiver registered for that id hears it.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(DownloadJob.jobCancelReceiverFilter+intent.getStringExtra(DOWNLOAD_EXTRA_JOB_ID)));
                        break;
                }
            }
        }
    }
}
