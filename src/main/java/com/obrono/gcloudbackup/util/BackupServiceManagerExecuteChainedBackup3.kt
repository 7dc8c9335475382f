package com.obrono.gcloudbackup.util

import com.obrono.gcloudbackup.domain.model.BackupEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Reports a chained backup failure to the UI through the event bus
internal fun BackupServiceManager.executeChainedBackup(scope: CoroutineScope, uiError: ErrorInfo) {
        // Emits asynchronously in the caller's scope. The event is lost if that scope is cancelled
        // first.
        scope.launch {
            backupEventBus.emit(BackupEvent.UploadFailed(uiError))
        }
    }
