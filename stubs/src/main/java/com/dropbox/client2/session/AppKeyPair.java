/*
 * Stand-in for the Dropbox Android SDK 1.x (com.dropbox.client2), never served: the app's key.
 */
package com.dropbox.client2.session;

public class AppKeyPair {
    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
