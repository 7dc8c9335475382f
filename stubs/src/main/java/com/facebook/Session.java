/*
 * Stand-in for the Facebook SDK 3.x Session (com.facebook; 3.x can't stand beside the served 4.x).
 * Sign-in services can't be had here, so no session ever opens.
 */
package com.facebook;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public SessionState getState() {
        return SessionState.CLOSED;
    }

    public boolean isOpened() {
        return false;
    }
}
