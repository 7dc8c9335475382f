/*
 * Models call log preview loading as one of five states: idle, downloading with a progress value,
 * parsing with current and total counts, success with the list, or error with a message.
 */
package com.obrono.gcloudbackup.presentation.restore.model

sealed class CallLogPreviewLoadState {
    object Idle : CallLogPreviewLoadState()

    /**
     * Progress and counts default to zero, so a state can start without data.
     */
    data class Downloading(val progress: Float = 0f) : CallLogPreviewLoadState()

    data class Parsing(val current: Int = 0, val total: Int = 0) : CallLogPreviewLoadState()

    data class Success(val callLogs: List<PreviewCallLog>) : CallLogPreviewLoadState()

    data class Error(val message: String) : CallLogPreviewLoadState()
}
