package com.obrono.gcloudbackup.presentation.home.components

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

/** Long-press callback bound to a single [photo]. */
internal class PhotoLongPressAction(
    private val onPhotoLongPress: (PhotoModel) -> Unit,
    private val photo: PhotoModel,
) : () -> Unit {
    /**
     * Each long press forwards the photo bound at construction.
     */
    override fun invoke() = onPhotoLongPress(photo)
}
