/*
 * Names the phases of a viewer file operation, with success and error endings.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer.models

enum class FileDownloadState {
    DOWNLOADING,
    RESTORING,
    PREPARING,
    COMPLETED_SUCCESS,
    COMPLETED_ERROR
}
