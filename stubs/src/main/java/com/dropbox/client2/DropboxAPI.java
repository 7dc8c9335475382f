/*
 * Stand-in for the Dropbox Android SDK 1.x (com.dropbox.client2), never served: the API over a
 * session.
 */
package com.dropbox.client2;

public class DropboxAPI<SESS_T> {

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }
}
