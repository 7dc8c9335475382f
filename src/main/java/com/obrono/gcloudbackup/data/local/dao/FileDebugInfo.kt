/*
 * Carries a file's id, name, two paths and upload flag.
 */
package com.obrono.gcloudbackup.data.local.dao

data class FileDebugInfo(
    val id: Long,
    val name: String,
    val localFilePath: String?,
    val filePath: String?,
    val isUploaded: Boolean
)
