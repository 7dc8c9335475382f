package com.obrono.gcloudbackup.presentation.sharedlinks.model

import com.obrono.gcloudbackup.data.remote.dto.GetSharedFilesResponse
import com.obrono.gcloudbackup.domain.model.AlbumConstants
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.SharedItemMetadata

/**
 * Builds the PhotoModel without shared metadata. The third argument is always 0, cold storage
 * becomes 1 or 0, and the flag is true only when fileType equals 3.
 */
fun GetSharedFilesResponse.SharedFile.toPhotoModel(): PhotoModel = PhotoModel(
    id,
    modificationDate,
    0,
    if (isColdStorage) 1 else 0,
    fileType == AlbumConstants.FILE_TYPE_VIDEO,
    largeThumb,
    smallThumb,
    videoThumb,
    null
)

/**
 * Keeps the first file for each id and drops later duplicates, so order is preserved. For example,
 * ids [a, b, a] give two models, a then b.
 */
fun List<GetSharedFilesResponse.SharedFile>.toPhotoModels(): List<PhotoModel> =
    distinctBy { it.id }.map { it.toPhotoModel() }

/**
 * Converts a SharedFile to a PhotoModel that also carries the file's shared metadata.
 * @param isCurrentUserOwner Whether the current user owns this shared link
 */
fun GetSharedFilesResponse.SharedFile.toPhotoModelWithMetadata(isCurrentUserOwner: Boolean): PhotoModel = PhotoModel(
    id,
    modificationDate,
    0,
    if (isColdStorage) 1 else 0,
    fileType == AlbumConstants.FILE_TYPE_VIDEO,
    largeThumb,
    smallThumb,
    videoThumb,
    null,
    SharedItemMetadata(
        fileName = name,
        fileExtension = extension.ifBlank { name.substringAfterLast('.', "") },
        fileSize = size,
        smallThumbUrl = smallThumb,
        largeThumbUrl = largeThumb,
        videoThumbUrl = videoThumb,
        deviceName = null,
        creationDate = createDate,
        modificationDate = modificationDate,
        isColdStorage = isColdStorage,
        isCurrentUserOwner = isCurrentUserOwner,
        gpsLatitude = metadata?.latitude,
        gpsLongitude = metadata?.longitude,
        location = metadata?.locationName,
        width = metadata?.width,
        height = metadata?.height,
        make = metadata?.make,
        model = metadata?.model,
        dateTaken = metadata?.dateTaken
    )
)

/**
 * Converts a list of SharedFile, without duplicate ids, to PhotoModels carrying their shared metadata.
 * @param isCurrentUserOwner Whether the current user owns these shared files
 */
fun List<GetSharedFilesResponse.SharedFile>.toPhotoModelsWithMetadata(isCurrentUserOwner: Boolean): List<PhotoModel> =
    distinctBy { it.id }.map { it.toPhotoModelWithMetadata(isCurrentUserOwner) }
