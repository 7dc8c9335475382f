/*
 * Holds matched files, total count, a next marker, preview files, a message and optional search
 * criteria.
 */
package com.obrono.gcloudbackup.domain.model.ai

data class PhotoSearchResult(
    val files: List<AIMediaFile>,
    val totalCount: Int,
    val nextMarker: String?,
    val previewFiles: List<AIMediaFile>,
    val message: String,
    val searchCriteria: SearchCriteria? = null
)
