package com.obrono.fcm;

import android.content.Context;

import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.G9Utility;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private Context context;
    private G9Utility mUtility;

    /**
     * Called when the InstanceID token is updated; registers the token for logged-in users.
     */
    @Override
    public void onTokenRefresh() {
        context = this;
        mUtility = new G9Utility(context);
        // Only a logged-in user's token is sent; a token refreshed while logged out is not
        // registered by this method.
        if (mUtility.isLoggedInUser()) {
            AppsUtil.registerFCMTokenOnG9ServerIfNeeded(context);
        }
    }

}
