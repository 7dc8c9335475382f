/*
 * One-time events for the thumbnail picker: show an error, confirm a chosen file with optional
 * image URLs, or go back.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

sealed class SelectThumbnailEvent {
    data class ShowError(val message: String) : SelectThumbnailEvent()

    data class ConfirmSelection(val fileId: Long, val thumbnailUrl: String?, val faceThumbUrl: String? = null) : SelectThumbnailEvent()
    data object NavigateBack : SelectThumbnailEvent()
}
