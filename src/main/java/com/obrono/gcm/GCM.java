package com.obrono.gcm;

import android.content.Context;

import com.obrono.Managers.UserManager;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;

/**
 * Registers the phone for push messages: asks for a registration id when there is none, and
 * sends a known id to the server again when it has not been sent yet or the caller asks for it
 * (after an update of the app).
 */
public class GCM {

    private final Context mContext;

    public GCM(Context context) {
        mContext = context;
    }

    public void vRegister(boolean bSendToServer) {
        final String regId = GCMRegistrar.getRegistrationId(mContext);
        if (GSUtilities.isNullOrEmpty(regId)) {
            GCMRegistrar.register(mContext, mContext.getString(R.string.sendeR_id));
        } else if (bSendToServer || !GCMRegistrar.isRegisteredOnServer(mContext)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new UserManager(mContext).UpdateUserGoogleDeviceID(regId);
                }
            }).start();
        }
    }
}
