package com.obrono.gcloudbackup.util

import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.SharedItemMetadata

/**
 * Shared-album items always get isFavorite 0, whatever the entity holds. A null modification date
 * becomes timestamp 0, and fileType 3 marks a video.
 */
fun UserFileEntity.toPhotoModel(
    isSharedAlbum: Boolean = false
) = PhotoModel(
    id = id,
    timestamp = modificationDate ?: 0L,
    isFavorite = if (isSharedAlbum) 0 else isFavourite ?: 0,
    isCloud = if (isColdStorage == true) 1 else 0,
    isVideo = fileType == 3,
    largeThumb = largeThumb,
    smallThumb = smallThumb,
    videoThumb = videoThumb,
    null
)

/**
 * isFavorite is always 0 here. Null name and size become "unknown" and 0 in the metadata, while
 * the other nullable fields pass through unchanged.
 */
fun UserFileEntity.toPhotoModelWithMetadata(
    isCurrentUserOwner: Boolean
) = PhotoModel(
    id = id,
    timestamp = modificationDate ?: 0L,
    isFavorite = 0,
    isCloud = if (isColdStorage == true) 1 else 0,
    isVideo = fileType == 3,
    largeThumb = largeThumb,
    smallThumb = smallThumb,
    videoThumb = videoThumb,
    null,
    sharedMetadata = SharedItemMetadata(
        name = name ?: "unknown",
        extension = extension,
        size = size ?: 0L,
        smallThumb = smallThumb,
        largeThumb = largeThumb,
        videoThumb = videoThumb,
        versionThumb = null,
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

fun List<UserFileEntity>.toPhotoModels(isSharedAlbum: Boolean = false) = map { it.toPhotoModel(isSharedAlbum) }

fun List<UserFileEntity>.toPhotoModelsWithMetadata(isCurrentUserOwner: Boolean) = map { it.toPhotoModelWithMetadata(isCurrentUserOwner) }
