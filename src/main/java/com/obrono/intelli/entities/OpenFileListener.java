package com.obrono.intelli.entities;

/**
 * Told about the download and opening of a document.
 */
public interface OpenFileListener {

    void onOpenProgress(long current, long total);

    void onOpenSuccess();

    void onOpenFailure();

    void onRetrieveFailure();
}
