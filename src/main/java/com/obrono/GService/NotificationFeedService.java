package com.obrono.GService;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.G9Log;
import com.obrono.gcloudbackup.R;

/**
 * Fetches the notification centre's new messages from the server into the app's database, then
 * stops.
 */
public class NotificationFeedService extends Service {

    private static final int FOREGROUND_ID = 2;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            G9NotificationManager notifications = new G9NotificationManager(this);
            Notification notification = new NotificationCompat.Builder(this, notifications.getNotificationsChannle().getId())
                    .setContentTitle(getString(R.string.noti_title))
                    .setSmallIcon(R.drawable.notification_logo)
                    .build();
            startForeground(FOREGROUND_ID, notification);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new UserManager(NotificationFeedService.this).retrieveNotificationCenterItems();
                } catch (CustomExceptions e) {
                    new G9Log().prepareLogSession(NotificationFeedService.class).Log("retrieve :: " + e.getMessage());
                } finally {
                    stopSelf(startId);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
