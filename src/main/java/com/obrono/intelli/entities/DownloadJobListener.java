package com.obrono.intelli.entities;

/**
 * Told when a download job has finished.
 */
public interface DownloadJobListener {

    void onJobFinished(long jobID);
}
