package com.obrono.gcloudbackup.presentation.ai

import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot

/**
 * Temporary holder for photo viewer snapshot data.
 * The snapshot is cleared once it has been consumed.
 */
object AIPhotoViewerDataHolder {
    private var snapshot: PhotoViewerSnapshot? = null

    /**
     * Replaces any snapshot that has not been consumed yet.
     */
    fun setSnapshot(snapshot: PhotoViewerSnapshot) {
        this.snapshot = snapshot
    }

    /**
     * Returns the snapshot once; later calls return null until setSnapshot runs again.
     */
    fun consumeSnapshot(): PhotoViewerSnapshot? {
        val result = snapshot
        snapshot = null
        return result
    }

    fun hasSnapshot(): Boolean = snapshot != null

    fun clear() {
        snapshot = null
    }
}
