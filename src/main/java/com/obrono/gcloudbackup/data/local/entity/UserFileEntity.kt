/*
 * Defines the Room table row for a file record, holding its owner and device ids, paths, storage
 * key, dates, thumbnails, upload progress fields and EXIF image data as one flat row.
 */
package com.obrono.gcloudbackup.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room maps each constructor property to a column of userfile_table. Because autoGenerate is
 * false, the caller must supply id, and two rows with the same id collide on the primary key.
 * Every other column except isDeleted is nullable and defaults to null, so a row can be built from
 * partial data; isDeleted defaults to false. As a data class, its equality and copy() cover every
 * column.
 */
@Entity(tableName = "userfile_table")
data class UserFileEntity(
    @PrimaryKey(autoGenerate = false)
    val id: Long,
    val userID: Int? = null,
    val deviceID: Int? = null,
    val name: String? = null,
    val parentPath: String? = null,
    val devicePath: String? = null,
    val size: Long? = null,
    val type: Int? = null,
    val fileType: Int? = null,
    val fileFlags: Int? = null,
    val s3Key: String? = null,
    val filePath: String? = null,
    val userBackupPath: String? = null,
    val localFilePath: String? = null,
    val extension: String? = null,
    val flag: Int? = null,
    val creationDate: Long? = null,
    val formattedCreationDate: String? = null,
    val modificationDate: Long? = null,
    val formattedModificationDate: String? = null,
    val year: Int? = null,
    val month: Int? = null,
    val day: Int? = null,
    val smallThumb: String? = null,
    val largeThumb: String? = null,
    val videoThumb: String? = null,
    val isColdStorage: Boolean? = null,
    val isFavourite: Int? = null,
    val isUploaded: Boolean? = null,
    val lastUploadedChunkIndex: Int? = null,
    val contentUri: String? = null,
    val isDeleted: Boolean = false,

    // EXIF Image Data
    val width: Int? = null,
    val height: Int? = null,
    val make: String? = null,
    val model: String? = null,
    val dateTaken: String? = null,
    val gpsLatitude: Double? = null,
    val gpsLongitude: Double? = null,
    val location: String? = null
) {
    /**
     * The init block runs after every constructor property is assigned, and the safe calls skip
     * fields left null.
     */
    init {
        // The results of take() are discarded; the stored values keep their full length.
        name?.take(MAX_STRING_LENGTH)
        parentPath?.take(MAX_STRING_LENGTH)
        devicePath?.take(MAX_STRING_LENGTH)
        s3Key?.take(MAX_STRING_LENGTH)
        filePath?.take(MAX_STRING_LENGTH)
        userBackupPath?.take(MAX_STRING_LENGTH)
        localFilePath?.take(MAX_STRING_LENGTH)
        extension?.take(MAX_STRING_LENGTH)
        formattedCreationDate?.take(MAX_STRING_LENGTH)
        formattedModificationDate?.take(MAX_STRING_LENGTH)
        smallThumb?.take(MAX_STRING_LENGTH)
        largeThumb?.take(MAX_STRING_LENGTH)
        videoThumb?.take(MAX_STRING_LENGTH)
        contentUri?.take(MAX_STRING_LENGTH)
        make?.take(MAX_STRING_LENGTH)
        model?.take(MAX_STRING_LENGTH)
        dateTaken?.take(MAX_STRING_LENGTH)
        location?.take(MAX_STRING_LENGTH)
    }

    /**
     * Being const, the limit is a compile-time value that other code can read as
     * UserFileEntity.MAX_STRING_LENGTH.
     */
    companion object {
        // Length limit for string fields
        const val MAX_STRING_LENGTH = 1024
    }
}
