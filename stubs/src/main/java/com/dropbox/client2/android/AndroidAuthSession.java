/*
 * Stand-in for the Dropbox Android SDK 1.x (com.dropbox.client2), never served. Dropbox can't be
 * reached here: starting its sign in does nothing, and no sign in ever succeeds.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {

    public AndroidAuthSession(AppKeyPair appKeyPair) {
    }

    public void startOAuth2Authentication(Context context) {
    }

    public boolean authenticationSuccessful() {
        return false;
    }

    public void finishAuthentication() {
        throw new IllegalStateException("Dropbox can't be reached");
    }

    public String getOAuth2AccessToken() {
        return null;
    }
}
