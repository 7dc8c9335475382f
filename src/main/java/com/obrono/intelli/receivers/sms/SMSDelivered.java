/*
 * Handles an incoming SMS broadcast. It joins the bodies of all PDUs into one text and writes a
 * single inbox row to the SMS content provider, taking the sender, protocol, service center and
 * timestamp from the last PDU. It then shows a notification with the joined text. A separate
 * notification is shown first whenever RestoreService reports it is not running.
 */
package com.obrono.intelli.receivers.sms;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.services.RestoreService;

public class SMSDelivered extends BroadcastReceiver{

	// Stores each received PDU in the SMS provider and notifies the user
	@Override
	public void onReceive(Context context, Intent intent) {
			Log.d("ajkhasjkghajkhg", "hhhhhh");

			Bundle bundle = intent.getExtras();
			Uri smsUri = Uri.parse("content://sms");
			String body = "";

			G9NotificationManager oG9NotificationManager= new G9NotificationManager(context.getApplicationContext());

			// Shown before any PDU is read, even when the intent carries no extras.
			if (!RestoreService.isServiceRunning())
				oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ChangeSMSApp);

			if (bundle != null) {
				Object[] pdus = (Object[]) bundle.get("pdus");
				if (pdus != null) {
					SmsMessage[] msgs = new SmsMessage[pdus.length];
					for (int i = 0; i < msgs.length; i++) {
						msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

						body += msgs[i].getMessageBody();
						// The insert waits for the last PDU, so a message split into three PDUs
						// yields one row holding all three bodies, not three rows.
						if (i < msgs.length - 1) continue;

						ContentValues values = new ContentValues();
						values.put("body", body);
						values.put("address", msgs[i].getOriginatingAddress());
						// Type 1 stores the row as a received message, and read 0 leaves it
						// unread.
						values.put("type", 1);
						values.put("protocol", msgs[i].getProtocolIdentifier());
						values.put("service_center", msgs[i].getServiceCenterAddress());
						values.put("date", msgs[i].getTimestampMillis());
						values.put("read", 0);

						context.getContentResolver().insert(smsUri, values);
					}

					// Runs only when a pdus array was present; with a zero-length array no row is
					// inserted.
					oG9NotificationManager.vShowNotification(Enumeration.NotificationType.SMSDelivered,body);
				}
			}
	}
}
