package com.obrono.intelli.entities;

/**
 * Told about the download of a reseller's resources.
 */
public interface ResourcesDownloadListener {

    void onDownloadStarted();

    void onDownloadSuccess();

    void onDownloadFailed();
}
