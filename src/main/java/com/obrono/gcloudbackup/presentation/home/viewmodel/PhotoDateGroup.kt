/*
 * Bundles a date's display text and LocalDateTime with the list of PhotoModel items grouped under
 * it.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import java.time.LocalDateTime

data class PhotoDateGroup(
    val dateString: String,
    val date: LocalDateTime,
    val photos: List<PhotoModel>
)
