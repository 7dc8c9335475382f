/*
 * Reacts to scheduled alarms by the integer stored under EXTRA_ALARM_TYPE, compared against
 * AlarmType ordinals. Schedule alarms are reset first, on every call. The auto-upload reminder
 * shows reminders, and starts a backup when the last one is at least two days old and auto upload
 * is on. Daily gift and special offer alarms show notifications, and the four-hour offer schedules
 * the twenty-hour one. Any other type marks the backup for resume and starts the backup service.
 */
package com.obrono.intelli.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * Extra key holding an AlarmType ordinal, so reordering that enum changes which branch already
     * scheduled alarms reach.
     */
    public static final String EXTRA_ALARM_TYPE = "AlarmType";
    private G9NotificationManager oG9NotificationManager;
    private AccountInfoUtil mAccountInfoUtil;

    @Override
    public void onReceive(Context context, Intent intent) {
        oG9NotificationManager = new G9NotificationManager(context);
        G9Log g9Log = G9Log.getInstance(context,getClass());
        g9Log.Log("AlarmReceiver: onReceive was called");

        //Reset schedule alarm if required
        ScheduleTimeUtil.resetScheduleAlarmsIfNeeded(context);

        mAccountInfoUtil = new AccountInfoUtil(context);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // getInt returns 0 for a missing key, so an intent without this extra matches
            // whichever AlarmType has ordinal 0.
            if (extras.getInt(EXTRA_ALARM_TYPE) == Enumeration.AlarmType.AutoUploadReminder.ordinal()) {
                oG9NotificationManager.vShowNotification(Enumeration.NotificationType.AutoUploadReminder);

                ArrayList<BasesServicesUtils.ServiceType> serviceTypesToNotify = oG9NotificationManager.shouldShownServiceNotification();
                if (serviceTypesToNotify.size() > 0){
                    oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ServiceNotification, serviceTypesToNotify);
                    // Recorded only after the notification is shown, so an empty list leaves the
                    // flag unchanged.
                    SharedPrefUtil.setIsServiceNotificationShownBefore(context, true);
                }

                long lastBackupDate = DBManager.getInstance(context).getLastBackupDate();
                // Whole days since the last backup, by integer division: 50 hours gives 2 and 47
                // hours gives 1.
                long daysBehind = ((System.currentTimeMillis() - lastBackupDate) / (24 * 60 * 60 * 1000));
                // A backup within the last 24 hours gives 0 and skips this block. Inside, a value
                // of 1 also does nothing, since the backup needs at least 2 days and auto upload
                // enabled.
                if (daysBehind != 0) {
                    if (daysBehind >= 2 && BackupControlUtil.isAutoUploadEnabled(context)) {
                        g9Log.Log("AlarmReceiver :: Backup didn't run from more than two days");
                        boolean isMobileDataConnected = (AppUtil.getInternetConnectionType(context) == Enumeration.Connection.Mobile);
                        g9Log.Log("AlarmReceiver :: is Mobile data connected = " + isMobileDataConnected);
                        // Passes whether mobile data is the current connection, then also
                        // schedules a job through AppUtil.startJobScheduled.
                        BackupControlUtil.startBackupService(context, isMobileDataConnected, this.getClass());
                        AppUtil.startJobScheduled(context, 1000, true);
                    }
                }
            } else if (extras.getInt(EXTRA_ALARM_TYPE) == Enumeration.AlarmType.DailyGift.ordinal()){
                oG9NotificationManager.vShowDailyGiftNotification();
            } else if (extras.getInt(EXTRA_ALARM_TYPE) == Enumeration.AlarmType.SpecialOffer.ordinal()){
                AccountStatus accountStatus = mAccountInfoUtil.getAccountStatus();
                // Offers are shown only while the account status is STORAGE_FULL; any other status
                // drops the alarm without a notification.
                if(accountStatus == AccountStatus.STORAGE_FULL){
                    // The notificationType extra picks the stage. A "4Hours" alarm shows the first
                    // offer text and chains a "20Hours" alarm, passing the last offer dialog date
                    // and 72,000,000 ms (20 hours). The "20Hours" alarm shows the second text and
                    // schedules nothing further.
                    if(extras.getString("notificationType").toString().equals("4Hours")){
                        oG9NotificationManager.vShowNotification(Enumeration.NotificationType.SpecialOffer, context.getResources().getString(R.string.Special_Offer_Notification_Content_4Days));
                        ScheduleTimeUtil.setSpecialOfferAlarm(context, Enumeration.AlarmType.SpecialOffer, SharedPrefUtil.getLastSpecialOfferDialogShownDate(context), 20 * 60 * 60 * 1000, "20Hours");

                    } else if(extras.getString("notificationType").toString().equals("20Hours")){
                        oG9NotificationManager.vShowNotification(Enumeration.NotificationType.SpecialOffer, context.getResources().getString(R.string.Special_Offer_Notification_Content_20Days));
                    }
                }
            } else {
                // Fallback for every other alarm type: the resume flag is set before the backup
                // service starts, passing false where the reminder branch passes
                // isMobileDataConnected.
                SharedPrefUtil.setResumeBackupStatus(context, true);
                g9Log.Log("AlarmReceiver: Attempting to start Backup Service ...");
                BackupControlUtil.startBackupService(context, false, this.getClass());
            }
        }
    }
}
