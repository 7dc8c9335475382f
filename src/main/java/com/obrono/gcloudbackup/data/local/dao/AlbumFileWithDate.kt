package com.obrono.gcloudbackup.data.local.dao

/**
 * Data class to hold file with added_date from the join table
 */
data class AlbumFileWithDate(
    val id: Long,
    val userID: Int?,
    val deviceID: Int?,
    val name: String?,
    val parentPath: String?,
    val devicePath: String?,
    val size: Long?,
    val type: Int?,
    val fileType: Int?,
    val fileFlags: Int?,
    val s3Key: String?,
    val filePath: String?,
    val userBackupPath: String?,
    val localFilePath: String?,
    val extension: String?,
    val flag: Int?,
    val creationDate: Long?,
    val formattedCreationDate: String?,
    val modificationDate: Long?,
    val formattedModificationDate: String?,
    val year: Int?,
    val month: Int?,
    val day: Int?,
    val smallThumb: String?,
    val largeThumb: String?,
    val videoThumb: String?,
    val isColdStorage: Boolean?,
    val isFavourite: Int?,
    val isUploaded: Boolean?,
    val lastUploadedChunkIndex: Int?,
    val contentUri: String?,
    val isDeleted: Boolean,
    val addedDate: Long
)
