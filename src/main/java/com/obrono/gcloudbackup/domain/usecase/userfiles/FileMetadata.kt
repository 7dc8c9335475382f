/*
 * Carries a file name, an optional large thumbnail URL, and a fallback flag.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

data class FileMetadata(
    val fileName: String,
    val largeThumbUrl: String? = null,
    val shouldFallBackToThumb: Boolean = false
)
