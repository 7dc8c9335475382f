/*
 * Uploads one file's content as a multipart upload through presigned part URLs, either by resuming
 * a session found in saved progress or by starting a new one. Control runs in order: count the
 * parts, load saved progress, get a session (refreshing URLs for only the parts still missing),
 * upload the parts with uploadPartsToS3, check that every part number came back, build metadata
 * and thumbnails for images and videos, then finalize. Saved progress is keyed by backup path,
 * modification date and device id, and the same three values are passed to loadUploadProgress,
 * uploadPartsToS3 and clearUploadProgress. A pause arrives as UploadPausedException and becomes a
 * paused-queue entry and a Paused result. Cancellation is rethrown, and every other exception
 * becomes a Failure.
 */
package com.obrono.gcloudbackup.data.remote.upload

import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.data.remote.dto.UserFilesResponse
import com.obrono.gcloudbackup.data.remote.model.UploadMetadata
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType

import java.io.File
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

import timber.log.Timber

/**
 * Every branch ends in an UploadResult, except a CancellationException, which is rethrown.
 * Progress is cleared after a successful finalize, and also after a finalize failure that reports
 * an invalid multipart upload id.
 */
internal suspend fun DirectS3Uploader.uploadFileBody(
    file: UserFileEntity,
    contentFile: File,
    deviceId: Int,
    onProgress: ((bytesUploaded: Long, totalBytes: Long) -> Unit)?
): UploadResult<UserFilesResponse.File> {
    Timber.d("DirectS3Uploader: Starting upload for ${file.name}")

    try {
        // Part count is the ceiling of size over 8 MiB. A 20 MiB file gives 3 parts, and exactly 8
        // MiB gives 1. An empty file gives 1 empty part, as a multipart upload needs at least one
        // and the server counts one.
        val fileSize = contentFile.length()
        // A missing modification date falls back to the current time, and that one value is then
        // used for every progress lookup and clear in this call.
        val modificationDate = file.modificationDate ?: System.currentTimeMillis()
        // Parts are 8 MiB each
        val totalParts = ((fileSize + 8388608L - 1) / 8388608L).toInt().coerceAtLeast(1)
        
        Timber.d("DirectS3Uploader: File size=$fileSize, totalParts=$totalParts")

        // Check for saved progress from previous upload attempt
        val savedProgress = loadUploadProgress(
            file.userBackupPath ?: "",
            modificationDate,
            deviceId
        )

        // Step 1: Initiate upload or resume existing session
        val uploadSessionData = if (savedProgress != null && savedProgress.completedParts.isNotEmpty()) {
            // A session is resumed only when saved progress exists and has at least one completed
            // part. Progress with no completed parts starts a fresh upload.
            Timber.i("DirectS3Uploader: Resuming upload with ${savedProgress.completedParts.size}/$totalParts parts completed")
            
            // Validate that savedProgress.totalParts matches our calculated totalParts
            if (savedProgress.totalParts != totalParts) {
                // A mismatch is only logged. The missing-part list, the session and the later
                // checks all use the part count calculated from the current file size.
                Timber.w("DirectS3Uploader: Progress totalParts mismatch! Saved: ${savedProgress.totalParts}, Calculated: $totalParts. Using calculated value.")
            }
            
            // Parts that still have to be uploaded
            val missingParts = (1..totalParts).filter { !savedProgress.completedParts.containsKey(it) }
            
            // For example, with totalParts 3 and saved parts {1, 2}, the missing list is [3] and
            // one URL is requested. With saved parts {1, 2, 3} it is empty, and no request is
            // made.
            if (missingParts.isEmpty()) {
                // All parts uploaded, no presigned URLs needed for finalization
                Timber.i("DirectS3Uploader: All parts already uploaded, proceeding directly to finalization")
                // A resumed session has an empty s3Key and uploadId, so only uploadSessionId
                // identifies it to the later upload, abort and finalize calls.
                UploadSession(
                    uploadSessionId = savedProgress.uploadSessionId,
                    s3Key = "",
                    uploadId = "",
                    totalParts = totalParts,
                    presignedUrls = emptyList(), // No URLs needed
                    expiresIn = 3600
                )
            } else {
                // Request presigned URLs for missing parts
                Timber.d("DirectS3Uploader: Refreshing URLs for ${missingParts.size} remaining parts: $missingParts")
                
                // URLs are requested only for the missing part numbers. The expiry returned with
                // them replaces the fixed 3600 used when no request is made.
                val (refreshedUrls, refreshedExpiresIn) = refreshPresignedUrls(
                    uploadSessionId = savedProgress.uploadSessionId,
                    partNumbers = missingParts
                )
                
                // Validate we got URLs for ALL requested parts
                if (refreshedUrls.size != missingParts.size) {
                    // This check compares counts only. Throwing here ends in the generic catch
                    // below, which reports UPLOAD_CHUNK_FAILED.
                    Timber.e("DirectS3Uploader: URL count mismatch! Requested: ${missingParts.size}, Received: ${refreshedUrls.size}")
                    throw IOException("Failed to get presigned URLs for all remaining parts")
                }
                
                UploadSession(
                    uploadSessionId = savedProgress.uploadSessionId,
                    s3Key = "",
                    uploadId = "",
                    totalParts = totalParts,
                    presignedUrls = refreshedUrls,
                    expiresIn = refreshedExpiresIn
                )
            }
        } else {
            // Fresh upload - call initiate
            val initiateResult = initiateUpload(file, deviceId, fileSize, totalParts)

            when (initiateResult) {
                is UploadResult.Success -> {
                    val data = initiateResult.data

                    // A new session needs at least one presigned URL, so a null or empty list is
                    // reported as UPLOAD_SERVER_ERROR before any part is sent.
                    if (data.presignedUrls.isNullOrEmpty()) {
                        Timber.e("DirectS3Uploader: Initiate response missing presigned URLs")
                        return UploadResult.Failure(
                            ErrorInfo(
                                type = ErrorType.UPLOAD_SERVER_ERROR,
                                message = "Failed to initiate upload: no presigned URLs"
                            )
                        )
                    }

                    // The session stores the server's totalParts, but uploadPartsToS3 and the
                    // checks below use the locally calculated totalParts.
                    val session = UploadSession(
                        uploadSessionId = data.uploadSessionId!!,
                        s3Key = data.s3Key!!,
                        uploadId = data.uploadId!!,
                        totalParts = data.totalParts!!,
                        presignedUrls = data.presignedUrls,
                        expiresIn = data.expiresIn ?: 3600
                    )

                    Timber.d("DirectS3Uploader: Upload initiated - sessionId=${session.uploadSessionId}, s3Key=${session.s3Key}")
                    session
                }

                is UploadResult.Failure -> {
                    Timber.e("DirectS3Uploader: Failed to initiate upload - ${initiateResult.errorInfo.type}: ${initiateResult.errorInfo.message}")
                    return initiateResult
                }

                is UploadResult.Paused -> {
                    Timber.d("DirectS3Uploader: Upload paused during initiation")
                    // A pause during initiation reports zero completed parts, because no part has
                    // been sent yet.
                    return UploadResult.Paused(0, totalParts)
                }
            }
        }

        // Step 2: Upload parts to S3 in parallel
        val uploadedParts = uploadPartsToS3(
            uploadSessionId = uploadSessionData.uploadSessionId,
            file = contentFile,
            uploadPath = file.userBackupPath ?: "",
            modificationDate = modificationDate,
            deviceId = deviceId,
            totalParts = totalParts,
            presignedUrls = uploadSessionData.presignedUrls,
            urlExpiresIn = uploadSessionData.expiresIn,
            completedParts = savedProgress?.completedParts ?: emptyMap(),
            onProgress = onProgress,
            fileId = file.id, // Used for pause signal checking
            fileName = file.name ?: "unknown" // Used for the paused queue
        )

        // Verify all parts were uploaded before finalizing
        if (uploadedParts.size != totalParts) {
            // The part upload returned fewer or more parts than expected, so the session is
            // aborted before the failure is returned and is not finalized.
            Timber.e("DirectS3Uploader: Upload incomplete: ${uploadedParts.size}/$totalParts parts")
            // Abort upload to S3
            abortUpload(uploadSessionData.uploadSessionId)
            return UploadResult.Failure(
                ErrorInfo(
                    type = ErrorType.UPLOAD_CHUNK_FAILED,
                    message = "Upload incomplete: ${uploadedParts.size}/$totalParts parts"
                )
            )
        }

        // Verify all part numbers are present
        val expectedPartNumbers = (1..totalParts).toSet()
        // Comparing sets catches duplicates that the size check lets through. For totalParts 3,
        // parts numbered [1, 1, 2] pass the size check, but the set {1, 2} leaves {3} missing.
        val actualPartNumbers = uploadedParts.map { it.partNumber }.toSet()
        val missingParts = expectedPartNumbers - actualPartNumbers

        if (missingParts.isNotEmpty()) {
            Timber.e("DirectS3Uploader: Missing parts: $missingParts")
            // Abort upload to S3
            abortUpload(uploadSessionData.uploadSessionId)
            // At most five missing part numbers go into the message, followed by an ellipsis when
            // there are more than five.
            return UploadResult.Failure(
                ErrorInfo(
                    type = ErrorType.UPLOAD_CHUNK_FAILED,
                    message = "Missing parts: ${missingParts.take(5)}${if (missingParts.size > 5) "..." else ""}"
                )
            )
        }

        Timber.d("DirectS3Uploader: All ${uploadedParts.size} parts uploaded to S3 successfully")
        
        // Step 3: Extract metadata and generate thumbnails (for media files only)
        val metadata: UploadMetadata
        val thumbnailSm: ByteArray?
        val thumbnailBig: ByteArray?
        
        if (chunkedFileUploader.isImageFile(file.fileType) || chunkedFileUploader.isVideoFile(file.fileType)) {
            // Only image and video types get extracted metadata and two thumbnails. A null
            // fileType is passed to the thumbnail generators as 0.
            Timber.d("DirectS3Uploader: Extracting metadata and generating thumbnails")
            metadata = extractFileMetadataUseCase(contentFile.absolutePath)
            thumbnailSm = chunkedFileUploader.generateSmallThumbnail(contentFile, file.fileType ?: 0, file.contentUri)
            thumbnailBig = chunkedFileUploader.generateLargeThumbnail(contentFile, file.fileType ?: 0, file.contentUri)
            Timber.d("DirectS3Uploader: Thumbnails generated - small: ${thumbnailSm?.size ?: 0} bytes, large: ${thumbnailBig?.size ?: 0} bytes")
            // Throttle between thumbnail generations
            chunkedFileUploader.applyThumbnailThrottling()
        } else {
            Timber.d("DirectS3Uploader: Skipping metadata/thumbnails for file type ${file.fileType}")
            // Other file types are finalized with default metadata and no thumbnails.
            metadata = UploadMetadata()
            thumbnailSm = null
            thumbnailBig = null
        }
        
        // Step 4: Finalize upload
        val finalizeResult = finalizeUpload(
            uploadSessionId = uploadSessionData.uploadSessionId,
            parts = uploadedParts,
            metadata = metadata,
            thumbnailSm = thumbnailSm,
            thumbnailBig = thumbnailBig,
            uploadPath = file.userBackupPath ?: "",
            modificationDate = modificationDate,
            deviceId = deviceId
        )
        
        // Only a successful finalize clears the saved progress unconditionally, so after a pause
        // or most failures the completed parts stay available for a later resume.
        when (finalizeResult) {
            is UploadResult.Success -> {
                Timber.d("DirectS3Uploader: Upload completed successfully for ${file.name}")
                
                // Clear saved progress on success
                clearUploadProgress(
                    file.userBackupPath ?: "",
                    modificationDate,
                    deviceId
                )
                
                // Trigger AI processing for the uploaded file
                val uploadedFileData = finalizeResult.data
                // A null response or null id gives 0, which skips AI processing while still
                // returning Success.
                val backupFileId = uploadedFileData?.id ?: 0L
                val filePath = contentFile.absolutePath
                
                // AI processing runs only for a positive server id, and it is given the local file
                // path rather than the uploaded copy.
                if (backupFileId > 0 && filePath.isNotEmpty()) {
                    triggerAIProcessing(
                        file = file,
                        backupFileId = backupFileId,
                        deviceId = deviceId,
                        filePath = filePath
                    )
                }
                
                return UploadResult.Success(uploadedFileData)
            }
            
            is UploadResult.Failure -> {
                Timber.e("DirectS3Uploader: Finalization failed for ${file.name} - ${finalizeResult.errorInfo.type}: ${finalizeResult.errorInfo.message}")
                // Clear progress when the upload session is no longer valid
                if (finalizeResult.errorInfo.type == ErrorType.INVALID_MULTIPART_UPLOAD_ID) {
                    // The session id in the saved progress is no longer usable, so it is dropped,
                    // and the next attempt starts a fresh initiate.
                    Timber.d("DirectS3Uploader: Clearing upload progress for ${file.name} due to invalid session")
                    clearUploadProgress(
                        file.userBackupPath ?: "",
                        modificationDate,
                        deviceId
                    )
                }
                return finalizeResult
            }

            is UploadResult.Paused -> {
                Timber.d("DirectS3Uploader: Finalization paused for ${file.name}")
                // Every part is already uploaded at this point, so the paused result reports
                // uploadedParts.size, which equals totalParts after the checks above.
                return UploadResult.Paused(uploadedParts.size, totalParts)
            }
        }

    } catch (e: UploadPausedException) {
        // Upload was paused via pause signal
        Timber.w("DirectS3Uploader: ⏸️ Upload paused for ${e.fileName} at part ${e.completedPart}/${e.totalParts}")
        
        // Add to paused queue
        val fileSize = contentFile.length()
        // Progress bytes assume full 8 MiB parts. For example, 2 completed parts give 16777216
        // bytes.
        val savedProgress = (e.completedPart.toLong() * 8388608L)
        
        // The queue entry keeps the upload session id and the completed-part count taken from the
        // exception, so the paused upload can be shown and picked up later.
        chunkedFileUploader.addToPausedQueue(
            fileId = e.fileId,
            fileName = e.fileName,
            fileSize = fileSize,
            completedParts = e.completedPart,
            totalParts = e.totalParts,
            progressBytes = savedProgress,
            uploadSessionId = e.uploadSessionId
        )
        
        // Clear pause signal
        chunkedFileUploader.clearPauseSignal(e.fileId)
        
        return UploadResult.Paused(e.completedPart, e.totalParts)

    } catch (e: CancellationException) {
        // Cancellation is rethrown so that coroutine cancellation keeps propagating and is not
        // turned into a Failure by the catch below.
        throw e
    } catch (e: Exception) {
        // Because it is listed first, the pause catch above takes precedence over this one. Every
        // other exception except cancellation, including the URL-count IOException and !! failures,
        // is reported as UPLOAD_CHUNK_FAILED.
        Timber.e(e, "DirectS3Uploader: Error uploading ${file.name}")
        // Only the exception message is kept in the result. The full stack trace goes to the log
        // line above.
        return UploadResult.Failure(
            ErrorInfo(
                type = ErrorType.UPLOAD_CHUNK_FAILED,
                message = "Upload failed: ${e.message}"
            )
        )
    }
}
