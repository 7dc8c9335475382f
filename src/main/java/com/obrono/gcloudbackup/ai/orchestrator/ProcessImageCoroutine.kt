/*
 * Runs the AI pipeline for one image file after a series of checks: path validity, excluded
 * format, battery, memory capability and model readiness. The first check that fails logs an
 * analytics event and returns Skipped. RAW files are replaced by an extracted thumbnail before the
 * injected orchestrator's runAIProcessing is called with the memory capability. Out-of-memory
 * errors and other exceptions become Failed results with the elapsed time logged. The finally
 * block always passes thumbnailPath back to the orchestrator for cleanup. All checks, analytics
 * and processing go through the orchestrator; this class holds only the file's identity fields.
 */
package com.obrono.gcloudbackup.ai.orchestrator

import com.obrono.gcloudbackup.ai.util.DeviceCapabilityDetector
import com.obrono.gcloudbackup.ai.util.ValidationUtils
import java.io.File
import timber.log.Timber

/**
 * Runs the AI image processing pipeline for one file, skipping or degrading it based on battery and memory.
 */
class ProcessImageCoroutine(
    private val fileId: Long,
    private val filePath: String,
    private val mimeType: String,
    private val deviceId: Int,
    private val orchestrator: AIProcessingOrchestrator
) {
    /**
     * Each check can return early, so later checks and any RAW extraction never run for a file
     * that is already skipped; the return value is Success, Skipped or Failed.
     */
    suspend operator fun invoke(): AIProcessingResult {
        val startTime = System.currentTimeMillis()
        // Declared outside the try so the finally block can reach it; it stays null unless this is
        // a RAW file and extraction returned a path.
        var thumbnailPath: String? = null

        return try {
            Timber.tag(TAG).d("━━━━━━━━━━━━ AI PROCESSING START ━━━━━━━━━━━━")
            Timber.tag(TAG).d("FileId: $fileId")
            Timber.tag(TAG).d("FilePath: $filePath")
            Timber.tag(TAG).d("MimeType: $mimeType")
            Timber.tag(TAG).d("DeviceId: $deviceId")

            val fileValidation = ValidationUtils.validateFilePath(filePath)
            if (!fileValidation.isValid()) {
                val reason = when (fileValidation) {
                    is ValidationUtils.FileValidationResult.NotFound -> "File not found"
                    is ValidationUtils.FileValidationResult.NotAFile -> "Path is not a file"
                    is ValidationUtils.FileValidationResult.NoReadPermission -> "No read permission"
                    is ValidationUtils.FileValidationResult.EmptyFile -> "File is empty"
                    is ValidationUtils.FileValidationResult.InvalidPath -> "Invalid path: ${fileValidation.reason}"
                    // This branch cannot be reached here because isValid() was false, but listing
                    // it lets the when expression cover every case without an else.
                    ValidationUtils.FileValidationResult.Valid -> "Valid"
                }
                Timber.tag(TAG).w("⚠️ File validation failed: $reason")
                orchestrator.logAnalyticsSkipped("file_validation_failed", mimeType)
                // A return inside the try still runs the finally block, which here receives a null
                // thumbnailPath.
                return AIProcessingResult.Skipped("File validation failed: $reason")
            } else {
                Timber.tag(TAG).d("File validation: ✓ passed")
            }

            val shouldSkip = orchestrator.shouldSkipAIProcessing(mimeType)
            Timber.tag(TAG).d("Format check: shouldSkip=$shouldSkip (GIF excluded)")

            if (shouldSkip) {
                Timber.tag(TAG).i("⏭️ Skipping AI processing for format: $mimeType")
                orchestrator.logAnalyticsSkipped("excluded_format", mimeType)
                return AIProcessingResult.Skipped("Excluded format: $mimeType")
            }

            val batteryState = orchestrator.getBatteryState()
            Timber.tag(TAG).d("Battery check: ${batteryState.level}%, charging=${batteryState.isCharging}")

            // The low-battery log and analytics report the level and charging flag from the same
            // snapshot that shouldProcessBasedOnBattery judged.
            if (!orchestrator.shouldProcessBasedOnBattery(batteryState)) {
                Timber.tag(TAG).w("⚠️ Low battery (${batteryState.level}%) and not charging, skipping AI processing")
                orchestrator.logAnalyticsLowBattery(batteryState.level, batteryState.isCharging)
                return AIProcessingResult.Skipped("Low battery: ${batteryState.level}% (not charging)")
            }

            val capability = orchestrator.deviceCapabilityDetector.getProcessingCapability(orchestrator.context)
            val availableRam = orchestrator.deviceCapabilityDetector.getAvailableRamMB(orchestrator.context)
            Timber.tag(TAG).d("Memory check: ${availableRam}MB available, capability=$capability")

            // Only SKIP returns here. LABELS_ONLY and REDUCED just log and report, and any
            // narrowing of the work rests on capability being passed to runAIProcessing below.
            when (capability) {
                DeviceCapabilityDetector.ProcessingCapability.SKIP -> {
                    Timber.tag(TAG).w("⚠️ Critical low memory (${availableRam} MB), skipping all AI processing")
                    orchestrator.logAnalyticsLowMemory(availableRam)
                    return AIProcessingResult.Skipped("Critical low memory: ${availableRam}MB available")
                }
                DeviceCapabilityDetector.ProcessingCapability.LABELS_ONLY -> {
                    Timber.tag(TAG).i("⚠️ Low memory (${availableRam} MB), degraded processing: labels only")
                    orchestrator.logAnalyticsDegradedProcessing("labels_only", availableRam)
                }
                DeviceCapabilityDetector.ProcessingCapability.REDUCED -> {
                    Timber.tag(TAG).i("⚠️ Reduced memory (${availableRam} MB), degraded processing: labels + text only")
                    orchestrator.logAnalyticsDegradedProcessing("labels_text_only", availableRam)
                }
                DeviceCapabilityDetector.ProcessingCapability.FULL -> {
                    Timber.tag(TAG).d("Memory OK: full processing enabled")
                }
            }

            // These four flags are only logged. The skip decision comes from areModelsReady(), so
            // a false flag here does not by itself cause a skip.
            val labelsReady = orchestrator.imageLabelDetector.isAvailable()
            val textReady = orchestrator.textRecognizer.isAvailable()
            val faceReady = orchestrator.faceProcessor.isFaceDetectionAvailable()
            val embeddingReady = orchestrator.faceProcessor.isEmbeddingModelReady()

            Timber.tag(TAG).d("Model readiness: labels=$labelsReady, text=$textReady, face=$faceReady, embedding=$embeddingReady")

            if (!orchestrator.areModelsReady()) {
                Timber.tag(TAG).d("⏭️ Models not ready, skipping AI processing")
                orchestrator.logAnalyticsSkipped("models_not_ready", null)
                return AIProcessingResult.Skipped("Models not ready")
            }

            // The started event is logged only after every skip check has passed, so skipped files
            // never produce a started event.
            orchestrator.logAnalyticsStarted(mimeType)

            val isRaw = orchestrator.isRawFormat(mimeType)
            Timber.tag(TAG).d("RAW format check: isRaw=$isRaw")

            var actualImagePath = filePath
            if (isRaw) {
                Timber.tag(TAG).i("📷 RAW format detected, extracting thumbnail...")
                // The path is stored in the outer variable before the null check, so the finally
                // block cleans up any thumbnail that was extracted, even if a later step throws.
                thumbnailPath = orchestrator.extractRawThumbnail(filePath)
                if (thumbnailPath == null) {
                    Timber.tag(TAG).w("⚠️ Failed to extract RAW thumbnail, skipping AI")
                    orchestrator.logAnalyticsSkipped("raw_thumbnail_failed", mimeType)
                    return AIProcessingResult.Skipped("RAW thumbnail extraction failed")
                }
                // File.length() returns 0 for a missing file, so a logged size of 0 can mean the
                // thumbnail path does not exist.
                val thumbnailSize = File(thumbnailPath).length()
                Timber.tag(TAG).d("RAW thumbnail extracted: path=$thumbnailPath, size=${thumbnailSize} bytes")
                actualImagePath = thumbnailPath
            }

            Timber.tag(TAG).d("Starting AI processors on: $actualImagePath")
            val result = orchestrator.runAIProcessing(actualImagePath, capability)
            // The duration is measured from the start of invoke, so it includes validation, the
            // checks and RAW extraction, not only the processors.
            val duration = System.currentTimeMillis() - startTime

            Timber.tag(TAG).d("━━━━━━━━━━━━ AI PROCESSING END ━━━━━━━━━━━━")
            Timber.tag(TAG).d("✅ Total duration: ${duration}ms")
            // Missing text counts as 0 chars, so a null text and an empty text log the same.
            Timber.tag(TAG).d("📊 Results: labels=${result.labels.size}, text=${result.text?.length ?: 0} chars, faces=${result.faces.size}")

            // The last argument is true only when text is both non-null and non-empty.
            orchestrator.logAnalyticsCompleted(
                duration,
                result.labels.size,
                result.faces.size,
                !result.text.isNullOrEmpty()
            )

            AIProcessingResult.Success(result)
        } catch (e: OutOfMemoryError) {
            Timber.tag(TAG).e("OOM during AI processing for file $fileId - skipping")
            val duration = System.currentTimeMillis() - startTime
            orchestrator.logAnalyticsFailed("out_of_memory", duration)
            AIProcessingResult.Failed("Out of memory", null)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "AI processing failed for file $fileId")
            val duration = System.currentTimeMillis() - startTime
            // The exception message is used as the analytics reason; a null message is reported as
            // unknown_error.
            orchestrator.logAnalyticsFailed(e.message ?: "unknown_error", duration)
            AIProcessingResult.Failed(e.message ?: "Unknown error", e)
        } finally {
            // This runs on every path: success, each early Skipped return and both catch branches.
            // For non-RAW files, or when extraction returned null, the argument is null.
            orchestrator.cleanupRawThumbnail(thumbnailPath)
        }
    }

    /**
     * TAG labels every Timber line from this class.
     */
    private companion object {
        private const val TAG = "AI_ORCH"
    }
}
