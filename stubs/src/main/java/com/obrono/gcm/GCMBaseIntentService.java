package com.obrono.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's GCMBaseIntentService (Google's gcm.jar, kept in this
 * package by the app): hands the GCM intents it receives to the subclass's callbacks.
 */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected abstract String[] getSenderIds(Context context);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    /**
     * A recoverable registration error: true lets the registration be retried.
     */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            String error = intent.getStringExtra("error");
            if (error != null) {
                if (!"SERVICE_NOT_AVAILABLE".equals(error) || !onRecoverableError(context, error)) {
                    onError(context, error);
                }
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(context, intent.getStringExtra("unregistered"));
            } else {
                onRegistered(context, intent.getStringExtra("registration_id"));
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                onDeletedMessages(context, intent.getIntExtra("total_deleted", 0));
            } else {
                onMessage(context, intent);
            }
        }
    }
}
