/*
 * Mirrors the contact preview states for messages: idle, downloading with progress, parsing with
 * counts, success with messages, or an error message.
 */
package com.obrono.gcloudbackup.presentation.restore.model

sealed class MessagePreviewLoadState {
    object Idle : MessagePreviewLoadState()
    data class Downloading(val progress: Float = 0f) : MessagePreviewLoadState()
    data class Parsing(val current: Int = 0, val total: Int = 0) : MessagePreviewLoadState()
    data class Success(val messages: List<PreviewMessage>) : MessagePreviewLoadState()
    data class Error(val message: String) : MessagePreviewLoadState()
}
