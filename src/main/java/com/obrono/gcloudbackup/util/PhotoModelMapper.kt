/*
 * Converts stored user file entities into home-screen photo models, singly or as lists. Both
 * single mappers turn a missing modification date into 0, the cold storage flag into 1 or 0, and
 * flag a video by matching the video file type; only the metadata variant attaches shared-item
 * details.
 */
package com.obrono.gcloudbackup.util

import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.domain.model.AlbumConstants
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.SharedItemMetadata

/**
 * In a shared album the favourite flag is always 0, and otherwise a null value also becomes 0.
 */
fun UserFileEntity.toPhotoModel(
    isSharedAlbum: Boolean = false
) = PhotoModel(
    id = id,
    modificationDate = modificationDate ?: 0L,
    isFavorite = if (isSharedAlbum) 0 else isFavourite ?: 0,
    isColdStorage = if (isColdStorage == true) 1 else 0,
    isVideo = fileType == AlbumConstants.FILE_TYPE_VIDEO,
    largeThumb = largeThumb,
    smallThumb = smallThumb,
    videoThumb = videoThumb,
    transcodeVideo = null
)

/**
 * Favourite is always 0 here. A missing name becomes "unknown" and a missing size 0, while the
 * other metadata stays nullable.
 */
fun UserFileEntity.toPhotoModelWithMetadata(
    isCurrentUserOwner: Boolean
) = PhotoModel(
    id = id,
    modificationDate = modificationDate ?: 0L,
    isFavorite = 0,
    isColdStorage = if (isColdStorage == true) 1 else 0,
    isVideo = fileType == AlbumConstants.FILE_TYPE_VIDEO,
    largeThumb = largeThumb,
    smallThumb = smallThumb,
    videoThumb = videoThumb,
    transcodeVideo = null,
    sharedItemMetadata = SharedItemMetadata(
        fileName = name ?: "unknown",
        fileExtension = extension,
        fileSize = size ?: 0L,
        smallThumbUrl = smallThumb,
        largeThumbUrl = largeThumb,
        videoThumbUrl = videoThumb,
        deviceName = null,
        creationDate = creationDate,
        modificationDate = modificationDate,
        isColdStorage = isColdStorage == true,
        isCurrentUserOwner = isCurrentUserOwner,
        gpsLatitude = gpsLatitude,
        gpsLongitude = gpsLongitude,
        location = location,
        width = width,
        height = height,
        make = make,
        model = model,
        dateTaken = dateTaken
    )
)

/**
 * Keeps list order and size, one model per entity.
 */
fun List<UserFileEntity>.toPhotoModels(isSharedAlbum: Boolean = false) = map { it.toPhotoModel(isSharedAlbum) }

fun List<UserFileEntity>.toPhotoModelsWithMetadata(isCurrentUserOwner: Boolean) = map { it.toPhotoModelWithMetadata(isCurrentUserOwner) }
