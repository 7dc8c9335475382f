package com.obrono.gcloudbackup.ai.orchestrator

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import com.obrono.gcloudbackup.ai.filters.FaceDetectionLabelFilter
import com.obrono.gcloudbackup.ai.processors.DetectedLabel
import com.obrono.gcloudbackup.ai.processors.FaceData
import com.obrono.gcloudbackup.ai.processors.FaceProcessor
import com.obrono.gcloudbackup.ai.processors.ImageLabelDetector
import com.obrono.gcloudbackup.ai.processors.TextRecognizer
import com.obrono.gcloudbackup.ai.util.DeviceCapabilityDetector
import com.obrono.gcloudbackup.data.local.entity.AIModelType
import com.obrono.gcloudbackup.domain.repository.AIModelRepository
import com.google.firebase.analytics.FirebaseAnalytics
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * Orchestrates AI processing for files (images).
 *
 * Coordinates:
 * - Image labeling
 * - OCR text recognition
 * - Face detection
 *
 * Also handles GIF skipping, RAW thumbnail extraction, battery and memory
 * conditions, a processing lock (only one at a time) and Firebase Analytics events.
 */
@Singleton
class AIProcessingOrchestrator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val imageLabelDetector: ImageLabelDetector,
    private val textRecognizer: TextRecognizer,
    private val faceProcessor: FaceProcessor,
    private val aiModelRepository: AIModelRepository,
    private val deviceCapabilityDetector: DeviceCapabilityDetector
) {
    companion object {
        private const val TAG = "AI_ORCH"
        
        // Memory threshold for low memory mode
        private const val MIN_AVAILABLE_MEMORY_MB = 100L
        
        // Battery threshold
        private const val LOW_BATTERY_THRESHOLD = 15
        
        // Cache directory for RAW thumbnails
        private const val RAW_THUMBNAILS_DIR = "ai_raw_thumbnails"
        
        // Analytics event names
        private const val EVENT_AI_PROCESSING_STARTED = "ai_processing_started"
        private const val EVENT_AI_PROCESSING_COMPLETED = "ai_processing_completed"
        private const val EVENT_AI_PROCESSING_SKIPPED = "ai_processing_skipped"
        private const val EVENT_AI_PROCESSING_FAILED = "ai_processing_failed"
        private const val EVENT_AI_LOW_MEMORY = "ai_low_memory"
        private const val EVENT_AI_LOW_BATTERY = "ai_low_battery"
        private const val EVENT_AI_DEGRADED_PROCESSING = "ai_degraded_processing"
        
        // MIME types that should be skipped entirely
        private const val MIME_GIF = "image/gif"
        
        // RAW formats that need thumbnail extraction
        private val RAW_FORMATS = listOf(
            "image/x-adobe-dng",
            "image/x-canon-cr2",
            "image/x-nikon-nef",
            "image/x-sony-arw",
            "image/x-panasonic-raw",
            "image/x-olympus-orf",
            "image/x-fuji-raf",
            "image/x-pentax-pef",
            "image/x-canon-crw",
            "image/x-minolta-mrw"
        )
    }
    
    // Lazy-initialized Firebase Analytics
    private val firebaseAnalytics: FirebaseAnalytics by lazy {
        // Created on first use, which happens inside processImage on the default dispatcher while
        // the lock is held.
        FirebaseAnalytics.getInstance(context)
    }
    
    // Activity Manager for memory info
    private val activityManager: ActivityManager by lazy {
        // Resolved on first use, when the first memory check runs.
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }
    
    // Processing lock to ensure only one AI task at a time
    private val aiProcessingMutex = Mutex()
    
    /**
     * Processes an image file and extracts all available AI data.
     * 
     * Runs under the processing lock on the default dispatcher.
     * 
     * @param fileId The file ID in the database
     * @param filePath Local file path
     * @param mimeType The MIME type of the file
     * @param deviceId The device ID
     * @return AIProcessingResult with processing status and any extracted data
     */
    suspend fun processImage(
        fileId: Long,
        filePath: String?,
        mimeType: String?,
        deviceId: Int
    ): AIProcessingResult = aiProcessingMutex.withLock {
        // Only one image at a time - using Mutex
        return@withLock withContext(Dispatchers.Default) {
            // The clock starts only after the lock is acquired, so reported durations leave out
            // any time spent waiting behind another image.
            val startTime = System.currentTimeMillis()
            
            // Log ai_processing_started
            logAnalyticsStarted(mimeType)
            
            Timber.tag(TAG).d("\u250c\u2500 Processing image: fileId=$fileId, mimeType=$mimeType")
            
            // Check if we have valid file path
            if (filePath == null) {
                Timber.tag(TAG).w("\u2502  No file path provided, returning NoFile")
                // NoFile paths log a completed event with zero counts, and logAnalyticsCompleted
                // always tags it with status "success".
                logAnalyticsCompleted(System.currentTimeMillis() - startTime, 0, 0, false)
                return@withContext AIProcessingResult.NoFile(fileId)
            }
            
            // Check file exists
            val file = File(filePath)
            if (!file.exists()) {
                Timber.tag(TAG).w("\u2502  File does not exist: $filePath")
                logAnalyticsCompleted(System.currentTimeMillis() - startTime, 0, 0, false)
                return@withContext AIProcessingResult.NoFile(fileId)
            }
            
            // Skip GIF files entirely
            if (shouldSkipAIProcessing(mimeType)) {
                // GIFs are rejected before the battery and memory checks, so they are skipped even
                // when the device is low on power.
                Timber.tag(TAG).d("\u2502  GIF file skipped (no ML Kit support)")
                // Log ai_processing_skipped
                logAnalyticsSkipped("gif_unsupported", mimeType)
                return@withContext AIProcessingResult.Skipped(fileId, "GIF not supported by ML Kit")
            }
            
            // Check battery and memory conditions
            val batteryState = getBatteryState()
            val availableMemoryMb = getAvailableMemoryMb()
            
            // Battery is tested before memory, so when both are low the Deferred reason reports
            // the battery level.
            val skipReason = when {
                !shouldProcessBasedOnBattery(batteryState) -> "Low battery (${batteryState.level}%)"
                availableMemoryMb < MIN_AVAILABLE_MEMORY_MB -> "Low memory (${availableMemoryMb}MB)"
                else -> null
            }
            
            if (skipReason != null) {
                Timber.tag(TAG).w("\u2502  $skipReason, deferring processing")
                // Log ai_low_battery or ai_low_memory
                if (!shouldProcessBasedOnBattery(batteryState)) {
                    logAnalyticsLowBattery(batteryState.level, batteryState.isCharging)
                }
                if (availableMemoryMb < MIN_AVAILABLE_MEMORY_MB) {
                    logAnalyticsLowMemory(availableMemoryMb)
                }
                // Deferred is for conditions that may clear later. No ai_processing_completed or
                // ai_processing_failed event is logged on this path.
                return@withContext AIProcessingResult.Deferred(fileId, skipReason)
            }
            
            // Check models ready before processing
            // Attempt to load models if not already loaded
            areModelsReady()
            
            val models = aiModelRepository.getReadyModels()
            // Model groups are matched by substring on the model name, so any name containing "text" counts
            // as an image model.
            val hasImageModels = models.any { 
                it.name.contains("image_label") || it.name.contains("text") 
            }
            val hasFaceModels = models.any { model ->
                model.name.contains("face_detect") || model.name.contains("face_embed")
            }
            
            // Processing is deferred only when neither group is ready. When one group is ready,
            // all processors still run below.
            if (!hasImageModels && !hasFaceModels) {
                Timber.tag(TAG).w("\u2514\u2500 No models ready, deferring processing")
                return@withContext AIProcessingResult.Deferred(fileId, "No AI models downloaded")
            }
            
            // Handle RAW images - extract embedded thumbnail
            var processedPath = filePath
            var usedThumbnail = false
            
            // RAW handling comes after the model check, so no thumbnail is written for an image
            // that is going to be deferred.
            if (isRawFormat(mimeType)) {
                Timber.tag(TAG).d("\u2502  RAW format detected, attempting thumbnail extraction")
                // The thumbnail name comes only from the base file name. For example,
                // "/a/IMG_1.CR2" and "/b/IMG_1.NEF" both map to IMG_1_thumb.jpg, and the mutex
                // keeps only one of them in use at a time.
                val thumbnailPath = extractRawThumbnail(filePath)
                if (thumbnailPath != null) {
                    processedPath = thumbnailPath
                    usedThumbnail = true
                    Timber.tag(TAG).d("\u2502  Using extracted thumbnail: $thumbnailPath")
                } else {
                    Timber.tag(TAG).w("\u2514\u2500 Failed to extract thumbnail from RAW file")
                    // Log ai_processing_failed
                    logAnalyticsFailed("raw_thumbnail_extraction_failed", System.currentTimeMillis() - startTime)
                    return@withContext AIProcessingResult.Failed(
                        fileId, 
                        "Failed to extract thumbnail from RAW file"
                    )
                }
            }
            
            // An exception from any processor cancels its siblings inside coroutineScope and lands
            // in the catch below, so the whole image is reported as Failed.
            try {
                // Run all AI processors in parallel using coroutineScope
                val aiData = coroutineScope {
                    // Check capability to determine if face detection is allowed
                    val capability = deviceCapabilityDetector.getProcessingCapability(context)
                    
                    // If SKIP capability (low memory), skip face detection
                    val isLowMemoryMode = capability == DeviceCapabilityDetector.ProcessingCapability.SKIP
                    if (isLowMemoryMode) {
                        Timber.tag(TAG).d("\u2502  Low memory mode - skipping face detection")
                        // Log ai_degraded_processing
                        logAnalyticsDegradedProcessing("no_face_detection", availableMemoryMb)
                        // Only run label and OCR
                        val keepAliveHandle = imageLabelDetector.beginKeepAlive()
                        try {
                            // processedPath is never null here: it starts as the null-checked
                            // filePath and is only reassigned to a non-null thumbnail path.
                            val labelsDeferred = async { imageLabelDetector.detectLabels(processedPath!!) }
                            val ocrDeferred = async { textRecognizer.recognizeText(processedPath!!) }
                            
                            AIData(
                                labels = labelsDeferred.await(),
                                text = ocrDeferred.await(),
                                faces = emptyList() // Skip faces in low memory mode
                            )
                        } finally {
                            imageLabelDetector.endKeepAlive(keepAliveHandle)
                        }
                    } else {
                        // Normal mode - run all processors
                        val keepAliveHandle = imageLabelDetector.beginKeepAlive()
                        try {
                            runAIProcessing(processedPath!!, capability)
                        } finally {
                            imageLabelDetector.endKeepAlive(keepAliveHandle)
                        }
                    }
                }
                
                // Covers everything since the lock was acquired, including model loading and RAW
                // thumbnail extraction.
                val processingTimeMs = System.currentTimeMillis() - startTime
                
                Timber.tag(TAG).d("\u2514\u2500 Processing complete: labels=${aiData.labels.size}, " +
                    "text=${aiData.text != null}, faces=${aiData.faces.size}, " +
                    "time=${processingTimeMs}ms")
                
                // Log ai_processing_completed
                logAnalyticsCompleted(
                    processingTimeMs, 
                    aiData.labels.size, 
                    aiData.faces.size, 
                    aiData.text != null
                )
                
                AIProcessingResult.Success(
                    fileId = fileId,
                    aiData = aiData,
                    processingTimeMs = processingTimeMs
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val processingTimeMs = System.currentTimeMillis() - startTime
                Timber.tag(TAG).e(e, "\u2514\u2500 AI processing failed for fileId=$fileId")
                // Log ai_processing_failed
                logAnalyticsFailed(e.javaClass.simpleName, processingTimeMs)
                // An exception without a message is reported as "Unknown error".
                AIProcessingResult.Failed(fileId, e.message ?: "Unknown error")
            } finally {
                // Clean up thumbnail if we used one (after processing ends, however it ends)
                if (usedThumbnail && processedPath != null) {
                    cleanupRawThumbnail(processedPath)
                }
            }
        }
    }
    
    /**
     * Runs the AI processors for the device's capability: labels always, text for FULL and
     * REDUCED, faces only for FULL and only when the labels suggest a person.
     *
     * @param imagePath Path to the image file
     * @param capability Device capability result
     * @return AIData with all extracted data
     */
    private suspend fun runAIProcessing(
        imagePath: String,
        capability: DeviceCapabilityDetector.ProcessingCapability
    ): AIData = coroutineScope {
        Timber.tag("AI_ORCH").d("┌─ Running AI processors (capability: $capability)...")

        // Start label and text processors in parallel (skip text on low capability)
        val labelsStart = System.currentTimeMillis()
        // Labels start first because the face decision below depends on them.
        val labelsDeferred = async { detectLabels(imagePath) }

        val textStart = System.currentTimeMillis()
        // Text only runs for FULL or REDUCED. Any other capability leaves text null in the
        // result.
        val textDeferred = if (capability == DeviceCapabilityDetector.ProcessingCapability.FULL ||
            capability == DeviceCapabilityDetector.ProcessingCapability.REDUCED) {
            async { detectText(imagePath) }
        } else {
            Timber.tag("AI_ORCH").d("├─ Text recognition: SKIPPED (capability=$capability)")
            null
        }

        // Wait for labels first (needed for face processing decision)
        val labels = labelsDeferred.await()
        val labelsTime = System.currentTimeMillis() - labelsStart
        Timber.tag("AI_ORCH").d("├─ Labels detection: ${labelsTime}ms, found ${labels.size} labels")

        // Log top labels for debugging
        if (labels.isNotEmpty()) {
            // These are the first five in list order, not re-sorted by confidence.
            labels.take(5).forEachIndexed { index, label ->
                Timber.tag("AI_ORCH").d("│  [$index] ${label.label}: ${"%.2f".format(label.confidence)}")
            }
            if (labels.size > 5) {
                Timber.tag("AI_ORCH").d("│  ... and ${labels.size - 5} more labels")
            }
        }

        // Await text job
        val text = textDeferred?.await()
        if (textDeferred != null) {
            // Timing starts at launch, so this includes time spent in parallel with label detection.
            val textTime = System.currentTimeMillis() - textStart
            Timber.tag("AI_ORCH").d("├─ Text recognition: ${textTime}ms, found ${text?.length ?: 0} chars")
            if (!text.isNullOrEmpty()) {
                Timber.tag("AI_ORCH").d("│  Preview: \"${text.take(50)}${if (text.length > 50) "..." else ""}\"")
            }
        }

        Timber.tag("AI_ORCH").d("┌─ FACE PROCESSING ─────────────────")

        // Now conditionally process faces based on labels
        val facesDeferred = when (capability) {
            DeviceCapabilityDetector.ProcessingCapability.FULL -> {
                // Check if faces should be processed based on labels
                if (shouldProcessFaces(labels)) {
                    Timber.tag("AI_ORCH").d("│  Capability: FULL - running face detection (label filter passed)")
                    // Run face detection directly, not as a separate job
                    val faceStart = System.currentTimeMillis()
                    // Face detection runs after labels and text have both been awaited, so it never
                    // overlaps them.
                    val detectedFaces = detectFaces(imagePath)
                    val faceTime = System.currentTimeMillis() - faceStart
                    Timber.tag("AI_ORCH").d("│  Face processing took: ${faceTime}ms")
                    Timber.tag("AI_ORCH").d("│  Faces detected: ${detectedFaces.size}")
                    detectedFaces.forEachIndexed { index, face ->
                        val embeddingSize = face.embedding?.size ?: 0
                        val cropSize = face.cropBitmap?.let { "${it.width}x${it.height}" } ?: "NULL"
                        Timber.tag("AI_ORCH").d("│    [Face $index] embedding=${embeddingSize}dims, crop=$cropSize")
                    }
                    // Keep only faces that have embeddings
                    val filteredFaces = detectedFaces.filter { it.embedding != null }
                    if (filteredFaces.size < detectedFaces.size) {
                        Timber.tag("AI_ORCH").d("│  Filtered out ${detectedFaces.size - filteredFaces.size} face(s) without embeddings")
                    }
                    filteredFaces
                } else {
                    Timber.tag("AI_ORCH").d("│  Label filter: no person-related labels found - skipping face detection")
                    emptyList()
                }
            }
            else -> {
                // Every capability other than FULL gets an empty face list, whatever the labels say.
                Timber.tag("AI_ORCH").d("│  Capability: $capability - face processing DISABLED (memory constraint)")
                emptyList()
            }
        }

        Timber.tag("AI_ORCH").d("└─ Final faces count for upload: ${facesDeferred.size}")
        Timber.tag("AI_ORCH").d("└─ AI processors completed")

        AIData(
            labels = labels,
            text = text,
            faces = facesDeferred
        )
    }
    
    /**
     * Detects labels in an image.
     * 
     * @param imagePath Path to the image file
     * @return List of detected labels
     */
    private suspend fun detectLabels(imagePath: String): List<DetectedLabel> {
        return try {
            imageLabelDetector.detectLabels(imagePath)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Label detection failed")
            emptyList()
        }
    }
    
    /**
     * Extracts text from an image using OCR.
     * 
     * @param imagePath Path to the image file
     * @return Extracted text or null
     */
    private suspend fun detectText(imagePath: String): String? {
        return try {
            textRecognizer.recognizeText(imagePath)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Text recognition failed")
            null
        }
    }
    
    /**
     * Detects and processes faces in an image.
     * 
     * @param imagePath Path to the image file
     * @return List of detected faces
     */
    private suspend fun detectFaces(imagePath: String): List<FaceData> {
        return try {
            faceProcessor.processFaces(imagePath)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Face processing failed")
            emptyList()
        }
    }
    
    /**
     * Checks if face detection should be performed based on labels.
     *
     * Delegates to FaceDetectionLabelFilter for confidence-weighted
     * face detection filtering.
     *
     * @param labels Detected labels from ImageLabelDetector with confidence scores
     * @return true if face detection should be performed
     */
    private fun shouldProcessFaces(labels: List<DetectedLabel>): Boolean {
        Timber.tag(TAG).d("\u250c\u2500 Checking face filter...")

        // With no labels the filter is never consulted, and the answer is always false.
        if (labels.isEmpty()) {
            Timber.tag(TAG).d("\u2514\u2500 No labels detected, skipping face processing")
            return false
        }

        val result = FaceDetectionLabelFilter.shouldProcessFacesWithConfidence(
            labels.map { it.label to it.confidence }
        )
        // The tier match is computed only for the log line below. It does not affect the decision.
        val tierMatch = FaceDetectionLabelFilter.getHighestTierMatch(labels.map { it.label })

        Timber.tag(TAG).d("\u251c\u2500 Labels checked: ${labels.map { it.label }}")
        Timber.tag(TAG).d("\u251c\u2500 Tier match: $tierMatch")
        Timber.tag(TAG).d("\u2514\u2500 Face filter decision: shouldProcess=$result")

        return result
    }
    
    /**
     * Checks if a file should be skipped from AI processing.
     * GIF files are skipped.
     * 
     * @param mimeType The file's MIME type
     * @return true if the file should be skipped
     */
    private fun shouldSkipAIProcessing(mimeType: String?): Boolean {
        // A null MIME type is never skipped. The comparison is case-insensitive, so "IMAGE/GIF" is
        // also skipped.
        if (mimeType == null) return false
        
        val lowerMime = mimeType.lowercase()
        return lowerMime == MIME_GIF
    }
    
    /**
     * Checks if a MIME type is a RAW image format.
     * 
     * @param mimeType The file's MIME type
     * @return true if the file is a RAW format
     */
    private fun isRawFormat(mimeType: String?): Boolean {
        if (mimeType == null) return false
        
        val lowerMime = mimeType.lowercase()
        // The substring checks widen the list. For example, "image/DNG" lowercases to "image/dng"
        // and matches through "dng".
        return lowerMime in RAW_FORMATS || lowerMime.contains("raw") || lowerMime.contains("dng")
    }
    
    /**
     * Checks if face models are available and loads them if not already loaded.
     * 
     * If models are downloaded but not loaded into memory, this method will load them.
     * 
     * @return always true
     */
    private suspend fun areModelsReady(): Boolean {
        Timber.tag(TAG).d("┌─ Checking model readiness...")
        
        // Check if models exist in DB
        val hasDetectionModel = aiModelRepository.hasReadyModelOfType(AIModelType.ONNX_FACE_DETECTION)
        val hasEmbeddingModel = aiModelRepository.hasReadyModelOfType(AIModelType.ONNX_FACE_EMBEDDING)
        
        Timber.tag(TAG).d("│  ONNX Detection model available: $hasDetectionModel")
        Timber.tag(TAG).d("│  ONNX Embedding model available: $hasEmbeddingModel")
        
        // Try to load detection model if available but not loaded
        if (!faceProcessor.isFaceDetectionAvailable() && hasDetectionModel) {
            val detectionModelEntity = aiModelRepository.getReadyModelByType(AIModelType.ONNX_FACE_DETECTION)
            if (detectionModelEntity?.localPath != null) {
                Timber.tag(TAG).d("│  Loading YuNet detection model from: ${detectionModelEntity.localPath}")
                val loaded = faceProcessor.loadDetectionModel(detectionModelEntity.localPath)
                Timber.tag(TAG).d("│  YuNet detection model loaded: $loaded")
            }
        }
        
        // Try to load embedding model if available but not loaded
        if (hasEmbeddingModel && !faceProcessor.isEmbeddingModelReady()) {
            val embeddingModelEntity = aiModelRepository.getReadyModelByType(AIModelType.ONNX_FACE_EMBEDDING)
            if (embeddingModelEntity?.localPath != null) {
                Timber.tag(TAG).d("│  Loading ArcFace embedding model from: ${embeddingModelEntity.localPath}")
                val loaded = faceProcessor.loadEmbeddingModel(embeddingModelEntity.localPath)
                Timber.tag(TAG).d("│  ArcFace embedding model loaded: $loaded")
            }
        }
        
        val faceDetectionReady = faceProcessor.isFaceDetectionAvailable()
        val embeddingModelReady = faceProcessor.isEmbeddingModelReady()
        
        Timber.tag(TAG).d("│  Final status - Detection: $faceDetectionReady, Embedding: $embeddingModelReady")
        Timber.tag(TAG).d("└─ Model check complete")
        
        // Readiness appears only in the log lines above. The return value is always true.
        return true
    }
    
    /**
     * Extracts the embedded thumbnail from a RAW image file.
     * 
     * @param rawFilePath The path to the RAW file
     * @return The path to the extracted thumbnail JPEG, or null on failure
     */
    private suspend fun extractRawThumbnail(rawFilePath: String): String? = withContext(Dispatchers.IO) {
        Timber.tag(TAG).d("\u250c\u2500 Extracting thumbnail from RAW file: $rawFilePath")
        
        try {
            // Create cache directory for thumbnails
            val cacheDir = File(context.cacheDir, RAW_THUMBNAILS_DIR)
            // If mkdirs fails, writeBytes throws, which is caught below and reported as a null
            // result.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            
            // Generate unique thumbnail filename
            val rawFile = File(rawFilePath)
            val thumbnailFile = File(cacheDir, "${rawFile.nameWithoutExtension}_thumb.jpg")
            
            // Read the embedded thumbnail from the EXIF metadata
            val exif = androidx.exifinterface.media.ExifInterface(rawFilePath)
            // ExifInterface returns null when the file has no embedded thumbnail, and that case is
            // treated as a failed extraction.
            val thumbnail = exif.thumbnailBitmap
            if (thumbnail != null) {
                val outputStream = java.io.ByteArrayOutputStream()
                thumbnail.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, outputStream)
                // Recycling is safe at this point because the JPEG bytes are already in the
                // stream.
                thumbnail.recycle() // Free the Bitmap memory
                val thumbnailData = outputStream.toByteArray()
                thumbnailFile.writeBytes(thumbnailData)
                Timber.tag(TAG).d("\u2514\u2500 Thumbnail extracted: ${thumbnailFile.absolutePath} (${thumbnailData.size} bytes)")
                return@withContext thumbnailFile.absolutePath
            } else {
                Timber.tag(TAG).w("\u2514\u2500 No embedded thumbnail found in RAW file")
                return@withContext null
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "\u2514\u2500 Failed to extract thumbnail from RAW file")
            return@withContext null
        }
    }
    
    /**
     * Cleans up a temporary RAW thumbnail file.
     * 
     * @param thumbnailPath The path to the thumbnail to delete
     */
    private fun cleanupRawThumbnail(thumbnailPath: String?) {
        if (thumbnailPath != null) {
            try {
                // File.delete() signals failure by returning false rather than throwing, so this
                // catch only sees errors such as SecurityException.
                File(thumbnailPath).delete()
                Timber.tag(TAG).d("Cleaned up RAW thumbnail: $thumbnailPath")
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Failed to cleanup RAW thumbnail")
            }
        }
    }
    
    /**
     * Cleans up old RAW thumbnails that are no longer needed.
     */
    suspend fun cleanupOldRawThumbnails(): Unit = withContext(Dispatchers.IO) {
        try {
            val cacheDir = File(context.cacheDir, RAW_THUMBNAILS_DIR)
            if (!cacheDir.exists()) return@withContext
            
            // Delete thumbnails older than 24 hours
            val cutoffTime = System.currentTimeMillis() - (24 * 60 * 60 * 1000)
            // listFiles() returns null when the path is not a directory or cannot be read, and
            // then nothing is deleted.
            cacheDir.listFiles()?.forEach { file ->
                if (file.lastModified() < cutoffTime) {
                    if (file.delete()) {
                        Timber.tag(TAG).d("Cleaned up old RAW thumbnail: ${file.name}")
                    }
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to cleanup old RAW thumbnails")
        }
    }
    
    /**
     * Checks if AI processing is available.
     * Returns true if:
     * - the label detector or text recognizer is available, OR
     * - face detection is available
     * 
     * @return true if AI processing can be performed
     */
    fun isAvailable(): Boolean {
        // Any single processor being available is enough. The repository's downloaded models are
        // not consulted here.
        val mlKitAvailable = imageLabelDetector.isAvailable() || textRecognizer.isAvailable()
        
        val onnxAvailable = faceProcessor.isFaceDetectionAvailable()
        
        return mlKitAvailable || onnxAvailable
    }
    
    /**
     * Releases all AI resources.
     * Call this when the orchestrator is no longer needed.
     */
    fun close() {
        // All three processors are released together. The same singleton instances are the ones
        // processImage uses.
        imageLabelDetector.close()
        textRecognizer.close()
        faceProcessor.close()
    }
    
    // ==================== Helper Data Classes ====================
    
    /**
     * Battery state information.
     */
    private data class BatteryState(val level: Int, val isCharging: Boolean)
    
    // ==================== Helper Methods ====================
    
    /**
     * Gets the current battery state using ACTION_BATTERY_CHANGED.
     */
    private fun getBatteryState(): BatteryState {
        return try {
            val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // A null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
            // registering anything, so there is nothing to unregister.
            val batteryStatus = context.registerReceiver(null, ifilter)
            
            if (batteryStatus == null) {
                Timber.tag(TAG).w("Battery intent is null, assuming full battery")
                return BatteryState(100, false)
            }
            
            val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            
            // Converts the raw level to a percentage. For example, level 45 with scale 100 gives
            // 45, and level 3 with scale 5 gives 60. Missing extras give 100, so an unknown
            // battery never defers processing.
            val batteryPercent = if (level >= 0 && scale > 0) {
                (level * 100) / scale
            } else {
                100 // Default to full if we can't determine
            }
            
            val status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // FULL counts as charging, so a full device on power always passes the battery check.
            val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL
            
            BatteryState(batteryPercent, isCharging)
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "Failed to get battery state, assuming full battery")
            BatteryState(100, false)
        }
    }
    
    /**
     * Determines if processing should proceed based on battery level:
     * charging OR >= 15%.
     * 
     * @param batteryState The current battery state
     * @return true if processing should proceed
     */
    private fun shouldProcessBasedOnBattery(batteryState: BatteryState): Boolean {
        // At exactly 15% processing proceeds. At 14% without charging it is deferred.
        return batteryState.isCharging || batteryState.level >= LOW_BATTERY_THRESHOLD
    }
    
    /**
     * Gets available memory in megabytes.
     */
    private fun getAvailableMemoryMb(): Long {
        val memInfo = android.app.ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        // Integer division truncates. For example, 104,857,599 bytes gives 99 MB, which is below
        // the 100 MB threshold.
        return memInfo.availMem / (1024 * 1024)
    }
    
    // ==================== Analytics Methods ====================
    
    /**
     * Logs ai_processing_started event.
     */
    private fun logAnalyticsStarted(mimeType: String?) {
        try {
            firebaseAnalytics.logEvent(EVENT_AI_PROCESSING_STARTED, Bundle().apply {
                putString("mime_type", mimeType ?: "unknown")
            })
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "Failed to log analytics started event")
        }
    }
    
    /**
     * Logs ai_processing_completed event with processing time.
     */
    private fun logAnalyticsCompleted(
        durationMs: Long,
        labelsCount: Int,
        facesCount: Int,
        hasText: Boolean
    ) {
        try {
            firebaseAnalytics.logEvent(EVENT_AI_PROCESSING_COMPLETED, Bundle().apply {
                putLong("duration_ms", durationMs)
                putInt("labels_count", labelsCount)
                putInt("faces_count", facesCount)
                putBoolean("has_text", hasText)
                putString("status", "success")
            })
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "Failed to log analytics completed event")
        }
    }
    
    /**
     * Logs ai_processing_skipped event.
     */
    private fun logAnalyticsSkipped(reason: String, mimeType: String?) {
        try {
            firebaseAnalytics.logEvent(EVENT_AI_PROCESSING_SKIPPED, Bundle().apply {
                putString("reason", reason)
                putString("mime_type", mimeType ?: "unknown")
            })
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "Failed to log analytics skipped event")
        }
    }
    
    /**
     * Logs ai_processing_failed event.
     */
    private fun logAnalyticsFailed(errorType: String, durationMs: Long) {
        try {
            firebaseAnalytics.logEvent(EVENT_AI_PROCESSING_FAILED, Bundle().apply {
                putString("error_type", errorType)
                putLong("duration_ms", durationMs)
            })
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "Failed to log analytics failed event")
        }
    }
    
    /**
     * Logs ai_low_memory event.
     */
    private fun logAnalyticsLowMemory(availableMemoryMb: Long) {
        try {
            firebaseAnalytics.logEvent(EVENT_AI_LOW_MEMORY, Bundle().apply {
                putLong("available_memory_mb", availableMemoryMb)
                putLong("threshold_mb", MIN_AVAILABLE_MEMORY_MB)
            })
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "Failed to log analytics low memory event")
        }
    }
    
    /**
     * Logs ai_low_battery event.
     */
    private fun logAnalyticsLowBattery(batteryLevel: Int, isCharging: Boolean) {
        try {
            firebaseAnalytics.logEvent(EVENT_AI_LOW_BATTERY, Bundle().apply {
                putInt("battery_level", batteryLevel)
                putBoolean("is_charging", isCharging)
                putInt("threshold", LOW_BATTERY_THRESHOLD)
            })
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "Failed to log analytics low battery event")
        }
    }
    
    /**
     * Logs ai_degraded_processing event.
     * Called when face detection is skipped due to low memory.
     */
    private fun logAnalyticsDegradedProcessing(mode: String, availableMemoryMb: Long) {
        try {
            firebaseAnalytics.logEvent(EVENT_AI_DEGRADED_PROCESSING, Bundle().apply {
                putString("mode", mode)
                putLong("available_memory_mb", availableMemoryMb)
            })
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "Failed to log analytics degraded processing event")
        }
    }
}
