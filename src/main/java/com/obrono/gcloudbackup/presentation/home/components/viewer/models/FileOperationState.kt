/*
 * Pairs an operation phase with a restore flag, optional error text and progress.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer.models

data class FileOperationState(
    val state: FileDownloadState,
    val isRestore: Boolean,
    val errorMessage: String? = null,
    val progress: Float = 0f
)
