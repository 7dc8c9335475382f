/*
 * Reschedules the smart backup periodic job on the given scope, then checks that it is still
 * scheduled; any exception from either step is logged, not rethrown, so callers get no error
 * signal.
 */
package com.obrono.gcloudbackup.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import timber.log.Timber

internal fun BackupServiceManager.recreateSmartBackupPeriodicJob(scope: CoroutineScope, isUserInitiatedStop: Boolean) {
    scope.launch {
        try {
            Timber.d("BackupServiceManager: Recreating smart backup periodic job (userStop: $isUserInitiatedStop)")
            
            // The first argument is always true here; the stop flag is passed on unchanged.
            hybridScheduler.scheduleSmartBackup(true, isUserInitiatedStop)
            
            Timber.d("BackupServiceManager: ✅ Smart backup periodic job recreated")
            
            // Verify the job is still scheduled
            verifySmartBackupStillScheduled()
            
        } catch (e: Exception) {
            Timber.e(e, "BackupServiceManager: Error recreating smart backup periodic job")
        }
    }
    }
