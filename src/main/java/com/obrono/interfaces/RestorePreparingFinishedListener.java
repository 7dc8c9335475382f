package com.obrono.interfaces;

/**
 * Told when the list of files to restore has been prepared.
 */
public interface RestorePreparingFinishedListener {

    void OnRestorePreparationFinished();
}
