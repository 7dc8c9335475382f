/*
 * Carries one media item's details as a flat result row, pairing raw Long dates with preformatted
 * text versions.
 */
package com.obrono.gcloudbackup.data.local.dao

/**
 * Only id and isVideo are required; dimensions, camera, capture time, GPS and location default to
 * null and can be omitted.
 */
data class PhotoDetailsResult(
    val id: Long,
    val name: String?,
    val deviceName: String?,
    val filePath: String?,
    val size: Long?,
    val extension: String?,
    val creationDate: Long?,
    val formattedCreationDate: String?,
    val modificationDate: Long?,
    val formattedModificationDate: String?,
    val fileType: Int?,
    val isFavourite: Int?,
    val isColdStorage: Boolean?,
    val isVideo: Boolean,
    val width: Int? = null,
    val height: Int? = null,
    val make: String? = null,
    val model: String? = null,
    val dateTaken: String? = null,
    val gpsLatitude: Double? = null,
    val gpsLongitude: Double? = null,
    val location: String? = null,
)
