package com.obrono.gcloudbackup.util

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * Singleton that triggers fullscreen photo viewer when needed.
 */
object FullscreenViewerTrigger {
    
    /**
     * The default timestamp makes two requests for the same photo unequal, unless both are made in
     * the same millisecond. This lets StateFlow, which skips equal values, emit a repeat request.
     */
    data class ViewerRequest(
        val photoId: Long,
        val fileName: String,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * null means no pending request. Only the latest request is held, so a new one replaces any
     * unconsumed one.
     */
    private val _viewerRequest = MutableStateFlow<ViewerRequest?>(null)
    val viewerRequest: StateFlow<ViewerRequest?> = _viewerRequest.asStateFlow()

    /**
     * Requests that a specific photo should be shown in fullscreen viewer.
     *
     * @param photoId The ID of the photo to show
     * @param fileName The file name of the photo
     */
    fun requestShowPhoto(photoId: Long, fileName: String) {
        val request = ViewerRequest(photoId = photoId, fileName = fileName)
        Timber.d("FullscreenViewerTrigger: Requesting fullscreen for photo ID: $photoId, file: $fileName")
        _viewerRequest.value = request
    }

    /**
     * Clears the pending viewer request.
     */
    fun clearRequest() {
        Timber.d("FullscreenViewerTrigger: Clearing viewer request")
        // New collectors receive the current value, so a request stays pending and is shown again
        // until this clears it.
        _viewerRequest.value = null
    }

    /**
     * Checks if there's a pending viewer request without consuming it.
     */
    fun hasPendingRequest(): Boolean = _viewerRequest.value != null
}
