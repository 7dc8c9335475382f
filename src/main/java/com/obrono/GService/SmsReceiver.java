package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;

/**
 * The SMS locator of Find My Android: a message equal to the user's locate text is answered with
 * the phone's location, one equal to the ring text makes the phone ring.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * Notified when the location service ends, so a waiting locate request can answer.
     */
    public static final Object waitObj = new Object();

    private static final long LOCATION_WAIT = 60 * 1000L;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        final G9SharedPreferences preferences = G9SharedPreferences.getInstance(context);
        if (!preferences.getPreferences("UseFindMyAndroid", false) || !preferences.getPreferences("UseSmsLocator", false)) {
            return;
        }
        String locate = preferences.getPreferences("SmsLocateMsg", "");
        String ring = preferences.getPreferences("SmsRingMsg", "");
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            final String body = message.getMessageBody() == null ? "" : message.getMessageBody().trim();
            final String sender = message.getOriginatingAddress();
            if (!GSUtilities.isNullOrEmpty(locate) && body.equalsIgnoreCase(locate.trim())) {
                final PendingResult pending = goAsync();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            answerLocation(context, preferences, sender);
                        } finally {
                            pending.finish();
                        }
                    }
                }).start();
            } else if (!GSUtilities.isNullOrEmpty(ring) && body.equalsIgnoreCase(ring.trim())) {
                Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                if (ringtone != null) {
                    ringtone.play();
                }
            }
        }
    }

    private static void answerLocation(Context context, G9SharedPreferences preferences, String sender) {
        LocationUpdateIntentService.start(context);
        synchronized (waitObj) {
            try {
                waitObj.wait(LOCATION_WAIT);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        String coordinates = preferences.getPreferences("SmsLocatorCoord", "");
        if (GSUtilities.isNullOrEmpty(coordinates) || sender == null) {
            new G9Log().prepareLogSession(SmsReceiver.class).Log("answerLocation :: no location to send");
            return;
        }
        SmsManager.getDefault().sendTextMessage(sender, null, "https://maps.google.com/?q=" + coordinates, null, null);
    }
}
