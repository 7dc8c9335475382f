package com.obrono.gcloudbackup.ai.uploader

import android.graphics.Bitmap
import com.obrono.gcloudbackup.ai.error.AIProcessingError
import com.obrono.gcloudbackup.ai.orchestrator.AIData
import com.obrono.gcloudbackup.ai.processors.DetectedLabel
import com.obrono.gcloudbackup.ai.processors.FaceData
import com.obrono.gcloudbackup.ai.util.ValidationUtils
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.ai.FaceDetails
import com.obrono.gcloudbackup.data.remote.dto.ai.LabelsAndTextRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.LabelsData
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

/**
 * AI Data Uploader
 * Sends AI-extracted data to server via HTTP endpoints
 * 
 * Handles two separate uploads:
 * 1. Labels & Text → JSON via upload_labels_and_text endpoint
 * 2. Faces → Multipart form via upload_faces endpoint
 */
@Singleton
class AIDataUploader @Inject constructor(
    private val apis: Apis,
    private val gson: Gson
) {
    companion object {
        private const val TAG = "AI_UPLOAD"
        private const val JPEG_QUALITY = 85
        private const val BASE_RETRY_DELAY_MS = 1000L
    }

    /**
     * Upload all AI data for a file
     * Makes up to 2 API calls: one for labels/text, one for faces (only if AI data exists)
     * 
     * @param fileId Server file ID
     * @param deviceId Device ID
     * @param aiData Extracted AI data (labels, text, faces)
     * @return Result indicating success/failure
     */
    suspend fun uploadAIData(
        fileId: Long,
        deviceId: Int,
        aiData: AIData
    ): AIUploadResult = withContext(Dispatchers.IO) {
        // The IO dispatcher keeps the JPEG compression and the blocking network calls off the
        // caller's thread.
        Timber.tag(TAG).d("━━━━━━━━━━━━ AI UPLOAD START ━━━━━━━━━━━━")
        Timber.tag(TAG).d("FileId: $fileId")
        Timber.tag(TAG).d("DeviceId: $deviceId")
        
        // Log what we're about to upload
        val willUploadLabelsText = aiData.labels.isNotEmpty() || aiData.text != null
        // These flags are computed before the hasData check. The same flags later decide which
        // endpoint calls run.
        val willUploadFaces = aiData.faces.isNotEmpty()
        Timber.tag(TAG).d("┌─ UPLOAD DECISION ─────────────────")
        Timber.tag(TAG).d("│  Labels count: ${aiData.labels.size}")
        Timber.tag(TAG).d("│  Text present: ${aiData.text != null} (${aiData.text?.length ?: 0} chars)")
        Timber.tag(TAG).d("│  Faces count: ${aiData.faces.size}")
        aiData.faces.forEachIndexed { index, face ->
            Timber.tag(TAG).d("│    Face[$index]: embedding=${face.embedding?.size ?: 0}dims, crop=${face.cropBitmap != null}")
        }
        Timber.tag(TAG).d("│")
        Timber.tag(TAG).d("│  → Will call upload_labels_and_text API: $willUploadLabelsText")
        Timber.tag(TAG).d("│  → Will call upload_faces API: $willUploadFaces")
        Timber.tag(TAG).d("└────────────────────────────────────")
        
        // Skip if no AI data
        if (!aiData.hasData()) {
            Timber.tag(TAG).d("⏭️ No AI data to upload")
            return@withContext AIUploadResult.NoDataToUpload
        }
        
        // The duration covers only the upload calls, not the decision logging above.
        val startTime = System.currentTimeMillis()
        
        // Both upload helpers catch their own exceptions and return false, so this catch only sees
        // failures from outside them.
        try {
            // Upload labels and text first (if present)
            val labelsTextSuccess = if (willUploadLabelsText) {
                Timber.tag(TAG).d("┌─ Uploading labels & text...")
                val result = uploadLabelsAndText(fileId, deviceId, aiData.labels, aiData.text)
                Timber.tag(TAG).d("└─ Labels upload: ${if (result) "✅ Success" else "❌ Failed"}")
                result
            } else {
                Timber.tag(TAG).d("⏭️ Skipping labels upload (no labels/text)")
                // Treating a skipped call as success keeps it from turning the overall result into
                // a failure.
                true // Consider it success if nothing to upload
            }
            
            // Upload faces (if present)
            val facesSuccess = if (willUploadFaces) {
                Timber.tag(TAG).d("┌─ Uploading faces...")
                aiData.faces.forEachIndexed { index, face ->
                    Timber.tag(TAG).d("│  Face $index: embedding=${face.embedding?.size ?: 0}dims, image=${face.cropBitmap?.let { "${it.width}x${it.height}" } ?: "null"}")
                }
                val result = uploadFaces(fileId, deviceId, aiData.faces)
                Timber.tag(TAG).d("└─ Faces upload: ${if (result) "✅ Success" else "❌ Failed"}")
                result
            } else {
                Timber.tag(TAG).d("⏭️ Skipping faces upload (no faces detected)")
                true // Consider it success if no faces
            }
            
            val duration = System.currentTimeMillis() - startTime
            Timber.tag(TAG).d("━━━━━━━━━━━━ AI UPLOAD END ━━━━━━━━━━━━")
            Timber.tag(TAG).d("Total upload duration: ${duration}ms")
            
            // Determine overall result
            val result = when {
                labelsTextSuccess && facesSuccess -> AIUploadResult.Success("All AI data uploaded")
                (!labelsTextSuccess || !willUploadLabelsText) && (!facesSuccess || !willUploadFaces) -> AIUploadResult.Failed("All uploads failed")
                else -> {
                    AIUploadResult.PartialSuccess(
                        labelsUploaded = labelsTextSuccess,
                        facesUploaded = facesSuccess
                    )
                }
            }
            Timber.tag(TAG).d("Upload result: $result")
            return@withContext result
            
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "❌ AI data upload failed for file $fileId")
            return@withContext AIUploadResult.Failed(
                error = e.message ?: "Unknown error",
                exception = e,
                errorType = AIProcessingError.fromException(e)
            )
        }
    }

    /**
     * Upload labels and text to server
     * Uses JSON via upload_labels_and_text endpoint
     */
    private suspend fun uploadLabelsAndText(
        fileId: Long,
        deviceId: Int,
        labels: List<DetectedLabel>,
        text: String?
    ): Boolean {
        return try {
            // Format labels according to server API
            val labelsData = if (labels.isNotEmpty()) {
                // Labels in categories other than "objects" or "scenes" reach the server only
                // through confidence_scores. If a label name repeats, associate keeps the confidence of
                // the last occurrence.
                val byCategory = labels.groupBy { it.category }
                LabelsData(
                    objects = byCategory["objects"]?.map { it.label } ?: emptyList(),
                    scenes = byCategory["scenes"]?.map { it.label } ?: emptyList(),
                    confidenceScores = labels.associate { it.label to it.confidence }
                )
            } else {
                // A null labels field lets a text-only request go through without an empty labels
                // object.
                null
            }
            
            val request = LabelsAndTextRequest(
                fileId = fileId,
                deviceId = deviceId,
                labels = labelsData,
                imageText = text
            )
            
            val response = apis.uploadLabelsAndText(request)
            
            // Success needs both a 2xx status and result == true in the body. A 2xx response with
            // a missing body counts as failure.
            if (response.isSuccessful && response.body()?.result == true) {
                Timber.tag(TAG).d("Labels/text uploaded successfully for file $fileId")
                true
            } else {
                // When the body is absent or has no message, the HTTP status code is logged
                // instead.
                val error = response.body()?.message ?: "HTTP ${response.code()}"
                Timber.tag(TAG).e("Labels/text upload failed for file $fileId: $error")
                false
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Labels/text upload exception for file $fileId")
            false
        }
    }

    /**
     * Upload faces as multipart form data
     * Compresses face images to JPEG before upload
     */
    private suspend fun uploadFaces(
        fileId: Long,
        deviceId: Int,
        faces: List<FaceData>
    ): Boolean {
        return try {
            // Build multipart request
            val partsMap = mutableMapOf<String, RequestBody>()
            val imagesList = mutableListOf<MultipartBody.Part>()
            
            // Add device_id, file_id and face_count as text fields
            partsMap["device_id"] = deviceId.toString().toRequestBody("text/plain".toMediaType())
            partsMap["file_id"] = fileId.toString().toRequestBody("text/plain".toMediaType())
            // face_count is the size of the whole list, including faces whose image part is left
            // out below.
            partsMap["face_count"] = faces.size.toString().toRequestBody("text/plain".toMediaType())
            
            // Process each face
            faces.forEachIndexed { index, faceData ->
                // Add face details as JSON string
                val faceDetails = FaceDetails(
                    x = faceData.boundingBox.x.toInt(),
                    y = faceData.boundingBox.y.toInt(),
                    width = faceData.boundingBox.width.toInt(),
                    height = faceData.boundingBox.height.toInt()
                )
                // The toInt calls above truncate the box, so an x of 12.9 is sent as 12.
                val faceDetailsJson = gson.toJson(faceDetails)
                // Every key carries the face's position in the list, which ties its metadata,
                // vector and image together. Indexes can have no image part when a crop is missing
                // or rejected.
                partsMap["images_metadata.$index.face_details"] = faceDetailsJson.toRequestBody("application/json".toMediaType())
                
                // Add embedding vector as JSON
                faceData.embedding?.let { embedding ->
                    val embeddingJson = gson.toJson(embedding.toList())
                    // The face_vector part is left out when a face has no embedding. Its
                    // face_details part is still sent.
                    partsMap["images_metadata.$index.face_vector"] = embeddingJson.toRequestBody("application/json".toMediaType())
                }
                
                // Compress face crop bitmap to JPEG
                faceData.cropBitmap?.let { bitmap ->
                    val imageBytes = bitmapToJpegBytes(bitmap)
                    // A rejected JPEG drops only this face's image. Its metadata parts stay in the
                    // request.
                    if (ValidationUtils.isValidJpegData(imageBytes)) {
                        val imageBody = imageBytes.toRequestBody("image/jpeg".toMediaType())
                        val imagePart = MultipartBody.Part.createFormData(
                            name = "images_metadata.$index.image",
                            filename = "face_$index.jpg",
                            body = imageBody
                        )
                        imagesList.add(imagePart)
                    } else {
                        Timber.tag(TAG).w("│  Face $index: JPEG validation failed, skipping image")
                    }
                }
            }
            
            // Make API call
            val response = apis.uploadFaces(partsMap, imagesList)
            
            if (response.isSuccessful && response.body()?.result == true) {
                Timber.tag(TAG).d("Faces uploaded successfully for file $fileId: ${faces.size} faces")
                true
            } else {
                val error = response.body()?.message ?: "HTTP ${response.code()}"
                Timber.tag(TAG).e("Faces upload failed for file $fileId: $error")
                false
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Faces upload exception for file $fileId")
            false
        }
    }

    /**
     * Convert bitmap to JPEG byte array
     */
    private fun bitmapToJpegBytes(bitmap: Bitmap): ByteArray {
        val outputStream = ByteArrayOutputStream()
        // The quality scale runs from 0 to 100, and the Boolean returned by compress is not
        // checked.
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream)
        return outputStream.toByteArray()
    }

    /**
     * Upload with retry logic
     * Attempts the upload up to maxRetries times with exponential backoff
     * 
     * @param fileId Server file ID
     * @param deviceId Device ID
     * @param aiData AI data to upload
     * @param maxRetries Maximum upload attempts
     * @return Upload result
     */
    suspend fun uploadAIDataWithRetry(
        fileId: Long,
        deviceId: Int,
        aiData: AIData,
        maxRetries: Int = 3
    ): AIUploadResult {
        // This initial value is returned only when the loop makes no attempt at all.
        var lastResult: AIUploadResult = AIUploadResult.NoDataToUpload
        // repeat is inline, so the returns inside it leave uploadAIDataWithRetry itself. With
        // maxRetries of zero or less, no attempt runs and the NoDataToUpload placeholder is
        // returned.
        repeat(maxRetries) { attempt ->
            val result = uploadAIData(fileId, deviceId, aiData)
            lastResult = result
            
            when (result) {
                is AIUploadResult.Success,
                is AIUploadResult.NoDataToUpload -> {
                    return result
                }
                is AIUploadResult.PartialSuccess -> {
                    // Partial success - don't retry, just report
                    Timber.tag(TAG).w("Partial success for file $fileId, not retrying")
                    // PartialSuccess means one attempted call succeeded while another failed, so
                    // it is not retried.
                    return result
                }
                is AIUploadResult.Failed -> {
                    // Check if retryable based on error type
                    val shouldRetry = result.isRetryable()
                    
                    if (!shouldRetry) {
                        Timber.tag(TAG).w("│ Non-retryable error for file $fileId: ${result.errorType?.message ?: result.error}")
                        return result
                    }
                    
                    val retryNum = attempt + 1
                    // Only attempts that have a next try wait, so with maxRetries = 3 the delays
                    // follow attempts 0 and 1 and the final failure returns straight away.
                    if (retryNum < maxRetries) {
                        // Exponential backoff with jitter: delay = (2^attempt * base) + random(0, base/4)
                        val baseDelay = BASE_RETRY_DELAY_MS * (1 shl attempt) // 1s, 2s, 4s, 8s...
                        val jitter = Random.nextLong(0, baseDelay / 4)
                        val delayMs = baseDelay + jitter
                        
                        Timber.tag(TAG).w("│ ⚠️ Upload failed for file $fileId (${result.errorType?.message ?: result.error})")
                        Timber.tag(TAG).w("│ Retry $retryNum/$maxRetries in ${delayMs}ms (${baseDelay}ms base + ${jitter}ms jitter)")
                        delay(delayMs)
                    } else {
                        // After this log the loop ends, and the last Failed result is returned
                        // below.
                        Timber.tag(TAG).e("│ ❌ Upload failed after $maxRetries retries for file $fileId")
                    }
                }
            }
        }
        
        // All attempts failed (or none were made): report the last result
        return lastResult
    }
}
