/*
 * Outcome of archiveLogs: the zip and its byte length, no logs found, or an error message.
 */
package com.obrono.gcloudbackup.domain.usecase.settings

import java.io.File

sealed class ArchiveResult {
    data class Success(val archiveFile: File, val sizeBytes: Long) : ArchiveResult()
    data object NoLogsFound : ArchiveResult()
    data class Failed(val errorMessage: String) : ArchiveResult()
}
