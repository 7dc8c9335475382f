package com.obrono.intelli.entities;

/**
 * Told when the server reports that the user's flags changed.
 */
public interface onUserFlagsChangedReceiver {

    void onUpdateAvailable();
}
