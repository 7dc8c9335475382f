package com.obrono.intelli.entities;

/**
 * Controls of the running backup service.
 */
public interface BackupServiceControls {

    void stopService();
}
