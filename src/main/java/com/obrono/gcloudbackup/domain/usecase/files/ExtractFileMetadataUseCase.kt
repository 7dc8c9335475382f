package com.obrono.gcloudbackup.domain.usecase.files

import android.media.MediaMetadataRetriever
import androidx.exifinterface.media.ExifInterface
import com.obrono.gcloudbackup.data.remote.model.UploadMetadata
import timber.log.Timber
import javax.inject.Inject

/**
 * Reads the metadata sent with an uploaded photo or video: size, camera, date taken and GPS
 * position. Photos are read from their EXIF tags, videos through MediaMetadataRetriever. Whatever
 * cannot be read keeps UploadMetadata's defaults.
 */
class ExtractFileMetadataUseCase @Inject constructor() {

    operator fun invoke(filePath: String): UploadMetadata {
        return try {
            val exif = ExifInterface(filePath)
            val latLong = exif.latLong
            if (exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) != null || latLong != null) {
                UploadMetadata(
                    width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0),
                    height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0),
                    make = exif.getAttribute(ExifInterface.TAG_MAKE) ?: "",
                    model = exif.getAttribute(ExifInterface.TAG_MODEL) ?: "",
                    dateTaken = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
                        ?: exif.getAttribute(ExifInterface.TAG_DATETIME) ?: "",
                    gpsLatitude = latLong?.get(0) ?: 0.0,
                    gpsLongitude = latLong?.get(1) ?: 0.0
                )
            } else {
                videoMetadata(filePath)
            }
        } catch (e: Exception) {
            Timber.w(e, "ExtractFileMetadataUseCase: no metadata for $filePath")
            videoMetadata(filePath)
        }
    }

    private fun videoMetadata(filePath: String): UploadMetadata {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(filePath)
            UploadMetadata(
                width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0,
                height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0,
                dateTaken = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE) ?: "",
                location = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION) ?: ""
            )
        } catch (e: Exception) {
            UploadMetadata()
        } finally {
            try {
                retriever.release()
            } catch (ignored: Exception) {
            }
        }
    }
}
