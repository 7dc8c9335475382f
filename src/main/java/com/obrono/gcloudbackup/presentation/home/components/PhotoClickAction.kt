package com.obrono.gcloudbackup.presentation.home.components

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

/** Click callback bound to a single [photo]. */
internal class PhotoClickAction(
    private val onPhotoClick: (PhotoModel) -> Unit,
    private val photo: PhotoModel,
) : () -> Unit {
    /**
     * Each click forwards the photo bound at construction.
     */
    override fun invoke() = onPhotoClick(photo)
}
