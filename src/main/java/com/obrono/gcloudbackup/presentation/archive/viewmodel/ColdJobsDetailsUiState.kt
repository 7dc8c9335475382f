/*
 * Immutable state for one job's paged file list, plus separate progress, error and success fields
 * for restore and download actions.
 */
package com.obrono.gcloudbackup.presentation.archive.viewmodel

import com.obrono.gcloudbackup.data.remote.dto.JobFile

/**
 * Unlike the job list, the paging marker here is a nullable String and defaults to null. Restore,
 * download and general operation errors sit in separate fields, so one failure does not overwrite
 * another.
 */
data class ColdJobsDetailsUiState(
    val jobFiles: List<JobFile> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val error: String? = null,
    val hasMoreData: Boolean = true,
    val isRefreshing: Boolean = false,
    val jobId: String = "",
    val nextMarker: String? = null,

    // Restore operation states
    val isRestoring: Boolean = false,
    val restoringFileId: Long? = null,
    val restoreError: String? = null,
    val restoreSuccess: Boolean = false,
    
    // Cold Storage Restore states
    val showColdStorageRestoreDialog: Boolean = false,

    // Download operation states
    val isDownloading: Boolean = false,
    val downloadingFileId: Long? = null,
    val downloadError: String? = null,
    val downloadSuccess: Boolean = false,

    // General operation error
    val operationError: String? = null
)
