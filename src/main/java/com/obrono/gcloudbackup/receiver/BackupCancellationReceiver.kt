/*
 * Handles the cancel action fired from a backup notification. It reads the work name from the
 * intent and asks the injected BackupServiceManager to stop the backup service, using a reason
 * string that includes that name. The companion constants define the action string and extra key a
 * sender must use. A missing work name or any other action is only logged. Every step is logged
 * both to Logcat directly and through Timber.
 */
package com.obrono.gcloudbackup.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obrono.gcloudbackup.util.BackupServiceManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

/**
 * Broadcast receiver for handling notification cancel actions.
 * 
 * Handles:
 * - Cancel current backup work when cancel action is triggered from notification actions
 */
@AndroidEntryPoint
class BackupCancellationReceiver : Hilt_BackupCancellationReceiver() {
    
    /**
     * Hilt sets this during super.onReceive. Reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var backupServiceManager: BackupServiceManager
    
    /**
     * A sender's intent must use exactly this action and put the work name under this key. A
     * mismatch in the action lands in the unknown-action branch, and a mismatch in the key lands
     * in the missing-name branch.
     */
    companion object {
        
        // Action for canceling current backup
        const val ACTION_CANCEL_CURRENT_BACKUP = "com.obrono.gcloudbackup.CANCEL_CURRENT_BACKUP"
        
        // Extra key for work name
        const val EXTRA_WORK_NAME = "work_name"
    }
    
    override fun onReceive(context: Context?, intent: Intent?) {
        android.util.Log.d("BackupCancellation", "BackupCancellationReceiver: onReceive called")
        Timber.d("BackupCancellationReceiver: onReceive called")
        
        // This check comes before super.onReceive. A null context or intent therefore returns
        // before injection runs and before backupServiceManager is touched.
        if (context == null || intent == null) {
            android.util.Log.w("BackupCancellation", "BackupCancellationReceiver: context or intent is null")
            return
        }
        super.onReceive(context, intent)
        
        android.util.Log.d("BackupCancellation", "BackupCancellationReceiver: intent action = ${intent.action}")
        android.util.Log.d("BackupCancellation", "BackupCancellationReceiver: intent component = ${intent.component}")
        android.util.Log.d("BackupCancellation", "BackupCancellationReceiver: intent extras = ${intent.extras}")
        Timber.d("BackupCancellationReceiver: intent action = ${intent.action}")
        Timber.d("BackupCancellationReceiver: intent component = ${intent.component}")
        
        when (intent.action) {
            
            ACTION_CANCEL_CURRENT_BACKUP -> {
                // getStringExtra returns null both when the extra is absent and when it holds a
                // non-string value. Either case ends in the warning branch below.
                val workName = intent.getStringExtra(EXTRA_WORK_NAME)
                android.util.Log.d("BackupCancellation", "BackupCancellationReceiver: work_name = $workName")
                Timber.d("BackupCancellationReceiver: work_name = $workName")
                if (workName != null) {
                    handleBackupCancellation(context, workName)
                } else {
                    android.util.Log.w("BackupCancellation", "BackupCancellationReceiver: No work name provided for cancellation")
                    Timber.w("BackupCancellationReceiver: No work name provided for cancellation")
                }
            }
            else -> {
                android.util.Log.d("BackupCancellation", "BackupCancellationReceiver: Unknown action: ${intent.action}")
                Timber.d("BackupCancellationReceiver: Unknown action: ${intent.action}")
            }
        }
    }

    

    

    
    /**
     * Handle backup cancellation using the backup service manager
     */
    private fun handleBackupCancellation(context: Context, workName: String) {
        // An Exception from stopping the service is caught and logged here instead of escaping
        // onReceive. The sender gets no feedback about the failure.
        try {
            android.util.Log.d("BackupCancellation", "\uD83D\uDEABCANCEL: BackupCancellationReceiver: handleBackupCancellation called with workName: $workName")
            Timber.d("\uD83D\uDEABCANCEL: BackupCancellationReceiver: handleBackupCancellation called with workName: $workName")
            
            // The reason passed on is "Notification Cancel - " followed by the work name. For
            // example, a work name of nightly gives "Notification Cancel - nightly".
            backupServiceManager.stopBackupService(context, "Notification Cancel - $workName")
            android.util.Log.d("BackupCancellation", "\uD83D\uDEABCANCEL: BackupCancellationReceiver: backupServiceManager.stopBackupService() completed")
            Timber.d("\uD83D\uDEABCANCEL: BackupCancellationReceiver: backupServiceManager.stopBackupService() completed")
            
        } catch (e: Exception) {
            android.util.Log.e("BackupCancellation", "BackupCancellationReceiver: Failed to cancel backup work: $workName", e)
            Timber.e(e, "BackupCancellationReceiver: Failed to cancel backup work: $workName")
        }
    }
}
