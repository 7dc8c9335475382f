/*
 * Outcome of obtaining a file: the file itself, or a failure reason.
 */
package com.obrono.gcloudbackup.data.remote.upload

import java.io.File

sealed class FileAccessResult {
    data class Success(val file: File) : FileAccessResult()
    data class Failed(val reason: String) : FileAccessResult()
}
