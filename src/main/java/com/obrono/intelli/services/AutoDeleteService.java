/*
 * Runs the AppUtil auto-delete routine on an IntentService worker thread. startAutoDelete starts
 * the service only when auto delete is enabled in shared preferences, and on Android O and later
 * it uses a foreground start. onCreate then creates the notification channel and calls
 * startForeground with notification id 3, which those versions require soon after
 * startForegroundService.
 */
package com.obrono.intelli.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SharedPrefUtil;

public class AutoDeleteService extends IntentService {
    public AutoDeleteService() {
        super("AutoDeleteService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel id matches the one the other services use, and its sound is turned off;
        // creating an existing channel again with the same values has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "GENIESOFT_BACKUP_NOTIFICATION_CHANNEL";
            String CHANNEL_NAME = getString(R.string.title_notifications);
            int NOTIFICATION_CODE = 3;

            NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            chan.setSound(null,null);
            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            startForeground(NOTIFICATION_CODE, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.foreground_auto_delete_service_notification_title))
                    .setSmallIcon(R.drawable.notification_logo_blue)
                    .setSound(null)
                    .setContentText(getString(R.string.foreground_auto_delete_service_notification_message))
                    .build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService stops itself once this returns and no other intents are queued.
        AppUtil.AutoDelete(this);
    }

    public static void startAutoDelete(Context context) {
        // When auto delete is disabled, the service is never started.
        if (!SharedPrefUtil.isAutoDeleteEnabled(context)) {
            return;
        }
        Intent intent = new Intent(context, AutoDeleteService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
