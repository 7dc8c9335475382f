package com.obrono.intelli.entities;

/**
 * Told about the sharing of files.
 */
public interface ShareItemListener {

    void onShareStarted();

    void onShareProgress();

    void onShareIntentShown();

    void onShareNoHandlingIntent();

    void onShareCancelled();

    void onShareFailed();
}
