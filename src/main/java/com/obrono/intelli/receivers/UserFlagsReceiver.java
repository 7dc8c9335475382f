/*
 * Singleton receiver that relays update-available notices to one listener through
 * LocalBroadcastManager, registered under the action named by EXTRA_USER_FLAGS_RECEIVER. start
 * stores the listener and registers once, stop unregisters, and onReceive calls the listener only
 * when the change type extra equals EXTRA_UPDATE_AVAILABLE.
 */
package com.obrono.intelli.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrono.intelli.entities.onUserFlagsChangedReceiver;

public class UserFlagsReceiver extends BroadcastReceiver {

    static UserFlagsReceiver instance;
    /**
     * Used as the intent action in the registration filter, not as an extra key.
     */
    public static final String EXTRA_USER_FLAGS_RECEIVER = "EXTRA_USER_FLAGS_RECEIVER";
    public static final String EXTRA_CHANGE_TYPE = "EXTRA_CHANGE_TYPE";
    /**
     * Compared as the value of EXTRA_CHANGE_TYPE rather than used as a key.
     */
    public static final String EXTRA_UPDATE_AVAILABLE = "EXTRA_UPDATE_AVAILABLE";
    Context mContext;
    private static boolean sIsReceiverRunning;
    onUserFlagsChangedReceiver mListener;

    /**
     * Later calls return the first instance and ignore their context.
     */
    public static synchronized UserFlagsReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new UserFlagsReceiver(context);
        }
        return instance;
    }

    private UserFlagsReceiver(Context context) {
        mContext = context;
    }

    /**
     * The listener is replaced on each call; registration happens only while the static flag is
     * clear.
     */
    public void start(onUserFlagsChangedReceiver Listener) {
        try {
            mListener = Listener;

            if (sIsReceiverRunning) return;
            sIsReceiverRunning = true;

            LocalBroadcastManager.getInstance(mContext)
                    .registerReceiver(this, new IntentFilter(EXTRA_USER_FLAGS_RECEIVER));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (!sIsReceiverRunning) return;
            sIsReceiverRunning = false;

            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without a change type, or with any other value, are ignored.
        if (intent.hasExtra(EXTRA_CHANGE_TYPE) && intent.getStringExtra(EXTRA_CHANGE_TYPE).equals(EXTRA_UPDATE_AVAILABLE)) {
            mListener.onUpdateAvailable();
        }
    }

}
