/*
 * Keeps the backup-mode and constraint preferences in a DataStore consistent by running every
 * public read and write under one shared Mutex. Each writer takes the lock, sets related keys
 * together in a single edit, then reads the stored values back through the private unlocked reader
 * and returns them as a BackupState snapshot. The enable methods switch smart and scheduled modes
 * in the same edit, so after either call exactly one mode is on. Missing keys read as false, hour
 * 9, minute 0 and a null last backup time.
 */
package com.obrono.gcloudbackup.domain.usecase.preferences

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A single instance means one Mutex for all callers in this injection scope; a second instance
 * would carry its own lock and no longer serialize against this one.
 */
@Singleton
class BackupPreferenceSyncManager @Inject constructor(
    private val dataStore: DataStore<Preferences>
) {
    
    companion object {
        private const val TAG = "BackupPrefSync"
    }
    
    /**
     * Immutable snapshot of the stored values at the moment of reading; later DataStore changes
     * are not reflected in an existing instance.
     */
    data class BackupState(
        val smartBackupEnabled: Boolean,
        val scheduledBackupEnabled: Boolean,
        val scheduledHour: Int,
        val scheduledMinute: Int,
        val wifiOnlyBackup: Boolean,
        val chargingOnlyBackup: Boolean,
        val lastBackupTime: String?
    )
    
    /**
     * The kotlinx Mutex is not reentrant, so code already holding it must read through
     * getBackupStateUnsafe; calling getBackupState from inside withLock would suspend forever
     * waiting on itself.
     */
    private val backupPreferenceMutex = Mutex()
    
    /**
     * Atomically gets current backup state from DataStore
     */
    suspend fun getBackupState(): BackupState {
        return backupPreferenceMutex.withLock {
            // first() takes the current Preferences snapshot and stops collecting, so this returns
            // once instead of following later updates.
            val prefs = dataStore.data.first()
            // On an empty store every lookup misses, giving smart false, scheduled false, 9:00,
            // both constraints false and a null last backup time.
            BackupState(
                smartBackupEnabled = prefs[booleanPreferencesKey("smart_backup_enabled")] ?: false,
                scheduledBackupEnabled = prefs[booleanPreferencesKey("scheduled_backup_enabled")] ?: false,
                scheduledHour = prefs[intPreferencesKey("custom_backup_time_hour")] ?: 9,
                scheduledMinute = prefs[intPreferencesKey("custom_backup_time_minute")] ?: 0,
                wifiOnlyBackup = prefs[booleanPreferencesKey("wifi_only_backup")] ?: false,
                chargingOnlyBackup = prefs[booleanPreferencesKey("charging_only_backup")] ?: false,
                lastBackupTime = prefs[stringPreferencesKey("settings_last_backup_time")]
            )
        }
    }
    
    /**
     * Atomically enables Smart Backup and disables all other modes
     */
    suspend fun enableSmartBackup(): BackupState {
        return backupPreferenceMutex.withLock {
            Timber.i("$TAG: Atomically enabling Smart Backup mode")
            
            // Both flags are written in one edit transaction, so no reader of the store sees smart
            // and scheduled on together partway through the switch.
            dataStore.edit { prefs ->
                prefs[booleanPreferencesKey("smart_backup_enabled")] = true
                prefs[booleanPreferencesKey("scheduled_backup_enabled")] = false  // Disable scheduled backup
            }
            
            // Read back after edit has completed and while the lock is still held, so the returned
            // state includes this edit with no other write from this manager in between.
            val newState = getBackupStateUnsafe()
            Timber.i("$TAG: ✅ Smart Backup enabled atomically - Smart: ${newState.smartBackupEnabled}, Scheduled: ${newState.scheduledBackupEnabled}")
            newState
        }
    }
    
    /**
     * Atomically enables Scheduled Backup and disables all other modes
     */
    suspend fun enableScheduledBackup(hour: Int, minute: Int): BackupState {
        return backupPreferenceMutex.withLock {
            // Only the minute is zero-padded: hour 7, minute 5 logs as 7:05.
            Timber.i("$TAG: Atomically enabling Scheduled Backup mode at $hour:${"%02d".format(minute)}")
            
            dataStore.edit { prefs ->
                prefs[booleanPreferencesKey("smart_backup_enabled")] = false  // Disable smart backup
                prefs[booleanPreferencesKey("scheduled_backup_enabled")] = true
                // Hour and minute are stored as passed and read back unchanged by
                // getBackupStateUnsafe.
                prefs[intPreferencesKey("custom_backup_time_hour")] = hour
                prefs[intPreferencesKey("custom_backup_time_minute")] = minute
            }
            
            val newState = getBackupStateUnsafe()
            Timber.i("$TAG: ✅ Scheduled Backup enabled atomically - Smart: ${newState.smartBackupEnabled}, Scheduled: ${newState.scheduledBackupEnabled}")
            newState
        }
    }
    
    /**
     * Atomically disables all backup modes (sets to "No Backup")
     */
    suspend fun disableAllBackups(): BackupState {
        return backupPreferenceMutex.withLock {
            Timber.i("$TAG: Atomically disabling all backup modes")
            
            // Only the mode flags are cleared; the schedule time and constraints stay stored and
            // still appear in the returned state.
            dataStore.edit { prefs ->
                prefs[booleanPreferencesKey("smart_backup_enabled")] = false
                prefs[booleanPreferencesKey("scheduled_backup_enabled")] = false
            }
            
            val newState = getBackupStateUnsafe()
            Timber.i("$TAG: ✅ All backups disabled atomically - Smart: ${newState.smartBackupEnabled}, Scheduled: ${newState.scheduledBackupEnabled}")
            newState
        }
    }
    
    /**
     * Atomically updates backup constraints (wifi/charging) without changing backup mode
     */
    suspend fun updateBackupConstraints(wifiOnly: Boolean, chargingOnly: Boolean): BackupState {
        return backupPreferenceMutex.withLock {
            Timber.i("$TAG: Atomically updating backup constraints - WiFi: $wifiOnly, Charging: $chargingOnly")
            
            // Mode flags are left as they are, so this can run whether or not a backup mode is
            // enabled.
            dataStore.edit { prefs ->
                prefs[booleanPreferencesKey("wifi_only_backup")] = wifiOnly
                prefs[booleanPreferencesKey("charging_only_backup")] = chargingOnly
            }
            
            // Returns the refreshed state without the success log the mode methods write.
            getBackupStateUnsafe()
        }
    }
    
    /**
     * Atomically sets all backup preferences at once
     */
    suspend fun setCompleteBackupState(
        smartEnabled: Boolean,
        scheduledEnabled: Boolean,
        scheduledHour: Int,
        scheduledMinute: Int,
        wifiOnly: Boolean,
        chargingOnly: Boolean,
        lastBackupTime: String? = null
    ): BackupState {
        return backupPreferenceMutex.withLock {
            Timber.i("$TAG: Atomically setting complete backup state - Smart: $smartEnabled, Scheduled: $scheduledEnabled")
            
            dataStore.edit { prefs ->
                prefs[booleanPreferencesKey("smart_backup_enabled")] = smartEnabled
                // Unlike the enable methods, nothing here keeps the two mode flags exclusive; both
                // are stored exactly as given.
                prefs[booleanPreferencesKey("scheduled_backup_enabled")] = scheduledEnabled
                prefs[intPreferencesKey("custom_backup_time_hour")] = scheduledHour
                prefs[intPreferencesKey("custom_backup_time_minute")] = scheduledMinute
                prefs[booleanPreferencesKey("wifi_only_backup")] = wifiOnly
                prefs[booleanPreferencesKey("charging_only_backup")] = chargingOnly
                // A null argument leaves any stored last backup time in place rather than removing
                // it, so the returned state may still carry an earlier time.
                lastBackupTime?.let { prefs[stringPreferencesKey("settings_last_backup_time")] = it }
            }
            
            val newState = getBackupStateUnsafe()
            Timber.i("$TAG: ✅ Complete backup state set atomically - Smart: ${newState.smartBackupEnabled}, Scheduled: ${newState.scheduledBackupEnabled}")
            newState
        }
    }
    
    /**
     * Atomically checks whether no backup mode is enabled
     */
    suspend fun isNoBackupEnabled(): Boolean {
        return backupPreferenceMutex.withLock {
            val state = getBackupStateUnsafe()
            // True only when both flags are false; on a fresh store both default to false, so this
            // returns true.
            !(state.smartBackupEnabled || state.scheduledBackupEnabled)
        }
    }
    
    /**
     * Internal method to get backup state without locking (for use within locked methods)
     */
    private suspend fun getBackupStateUnsafe(): BackupState {
        // Same mapping and defaults as getBackupState but without locking; callers must already
        // hold backupPreferenceMutex.
        val prefs = dataStore.data.first()
        return BackupState(
            smartBackupEnabled = prefs[booleanPreferencesKey("smart_backup_enabled")] ?: false,
            scheduledBackupEnabled = prefs[booleanPreferencesKey("scheduled_backup_enabled")] ?: false,
            scheduledHour = prefs[intPreferencesKey("custom_backup_time_hour")] ?: 9,
            scheduledMinute = prefs[intPreferencesKey("custom_backup_time_minute")] ?: 0,
            wifiOnlyBackup = prefs[booleanPreferencesKey("wifi_only_backup")] ?: false,
            chargingOnlyBackup = prefs[booleanPreferencesKey("charging_only_backup")] ?: false,
            lastBackupTime = prefs[stringPreferencesKey("settings_last_backup_time")]
        )
    }
}
