package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.domain.model.BackupEvent

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

class BackupEventCollector(
    private val model: HomeTabViewModel
) : FlowCollector<BackupEvent> {
    override suspend fun emit(event: BackupEvent) {
        // Other event types are ignored.
        if (event is BackupEvent.UploadProgress) {
            Timber.tag("UPLOAD_PROGRESS").d("HomeTabViewModel RECEIVED: currentFileNumber=${event.currentFileNumber}, totalFiles=${event.totalFiles}, currentFileProgress=${event.currentFileProgress}, overallProgress=${event.overallProgress}")
            // Dividing by 100 turns a percentage into a fraction, e.g. 45 becomes 0.45. Only
            // per-file progress is set here; the other values are just logged.
            model._uploadProgress.value = event.currentFileProgress / 100f
            Timber.tag("UPLOAD_PROGRESS").d("HomeTabViewModel STATE SET: _currentFileNumber=${model._currentFileNumber.value}, _totalFiles=${model._totalFiles.value}, _uploadProgress=${model._uploadProgress.value}, _totalProgress=${model._totalProgress.value}")
        }
    }
}
