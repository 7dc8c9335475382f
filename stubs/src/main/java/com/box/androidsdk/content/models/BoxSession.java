/*
 * Stand-in for the Box Android SDK (com.box:box-android-sdk), which is not served. Box can't be
 * reached here: signing in fails at once (the listener hears onAuthFailure) and signing out does
 * nothing.
 */
package com.box.androidsdk.content.models;

import android.content.Context;

import com.box.androidsdk.content.auth.BoxAuthentication;

public class BoxSession {

    private BoxAuthentication.AuthListener listener;

    public BoxSession(Context context) {
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        this.listener = listener;
    }

    public BoxSession authenticate() {
        if (listener != null) {
            listener.onAuthFailure(new BoxAuthentication.BoxAuthenticationInfo(),
                    new IllegalStateException("Box can't be reached"));
        }
        return this;
    }

    public BoxSession logout() {
        return this;
    }
}
