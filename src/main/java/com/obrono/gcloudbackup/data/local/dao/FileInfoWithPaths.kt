/*
 * Carries an id with nullable path, URI and thumbnail strings, and a video flag.
 */
package com.obrono.gcloudbackup.data.local.dao

data class FileInfoWithPaths(
    val id: Long,
    val localFilePath: String?,
    val contentUri: String?,
    val smallThumb: String?,
    val largeThumb: String?,
    val videoThumb: String?,
    val isVideo: Boolean
)
