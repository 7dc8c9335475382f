/*
 * Holds one immutable snapshot of a model download screen: status flags, optional error text,
 * byte-level progress and per-model counts.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

data class ModelDownloadUiState(
    val isDownloading: Boolean = false,
    val isComplete: Boolean = false,
    val hasError: Boolean = false,
    val errorMessage: String? = null,
    val progress: Float = 0f,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 0L,
    val currentModelName: String = "",
    val downloadedCount: Int = 0,
    val totalCount: Int = 0
)
