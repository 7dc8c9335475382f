package com.obrono.gcloudbackup

import android.util.Log

import com.obrono.gcloudbackup.util.FullscreenViewerTrigger

/**
 * Show photo in fullscreen viewer
 */
suspend fun MainActivity.showFullscreenViewer(photoId: Long) {
    // Failures are logged and swallowed, so the caller never learns whether the viewer request
    // went out.
    try {
        Log.i("MainActivity", "Triggering fullscreen viewer for photoId: $photoId")
        // Hand the request to FullscreenViewerTrigger so UI collectors receive the event
        FullscreenViewerTrigger.requestShowPhoto(photoId, "")
    } catch (e: Exception) {
        Log.e("MainActivity", "Error triggering fullscreen viewer for photoId: $photoId", e)
    }
}
