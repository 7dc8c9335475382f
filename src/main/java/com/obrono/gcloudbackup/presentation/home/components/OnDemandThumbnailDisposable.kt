/*
 * Cancels the request for one photo in the shared request manager when Compose disposes the owning
 * effect, on leaving composition or key change.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.DisposableEffectResult

import timber.log.Timber

class OnDemandThumbnailDisposable(
    private val photoId: Long
) : DisposableEffectResult {
    override fun dispose() {
        requestManager.cancelRequest(photoId)
        Timber.v("OnDemandThumbnail: Disposed, cancelled request for photo $photoId")
    }
}
