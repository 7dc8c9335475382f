/*
 * On every broadcast it receives, builds a notification manager for the given context, logs the
 * package name and posts a push notification with fixed title and text.
 */
package com.obrono.intelli.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obrono.intelli.managers.G9NotificationManager;

public class UpdateReciever extends BroadcastReceiver{

	private  final  String TAG = getClass().getSimpleName();

	private G9NotificationManager g9NotificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {

		// A new manager is made on each receive, so the field only ever holds the latest one.
		g9NotificationManager = new G9NotificationManager(context);
		Log.d("asghashfjkashjkasg",context.getPackageName());
		g9NotificationManager.vShowPushNotification("gcloud","test test test");
	}
}
