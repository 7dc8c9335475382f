package com.obrono.gcloudbackup.ai.orchestrator

import com.obrono.gcloudbackup.ai.util.DeviceCapabilityDetector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import timber.log.Timber

/**
 * Run AI processors (labels, text, face detection/embedding)
 */
internal suspend fun CoroutineScope.runAIProcessing(
    orchestrator: AIProcessingOrchestrator,
    capability: DeviceCapabilityDetector.ProcessingCapability,
    imagePath: String
): AIData {
    Timber.tag("AI_ORCH").d("┌─ Running AI processors (capability: $capability)...")

    // Start label and text processors in parallel (skip text on low capability)
    val labelsStart = System.currentTimeMillis()
    // Labels start first because the face decision below depends on them.
    val labelsDeferred = async { orchestrator.detectLabels(imagePath) }

    val textStart = System.currentTimeMillis()
    // Text only runs for FULL or REDUCED. Any other capability leaves detectedText null in the
    // result.
    val textDeferred = if (capability == DeviceCapabilityDetector.ProcessingCapability.FULL ||
        capability == DeviceCapabilityDetector.ProcessingCapability.REDUCED) {
        async { orchestrator.detectText(imagePath) }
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
            if (orchestrator.shouldProcessFaces(labels)) {
                Timber.tag("AI_ORCH").d("│  Capability: FULL - running face detection (label filter passed)")
                // Run face detection directly, not as a separate job
                val faceStart = System.currentTimeMillis()
                // Face detection runs after labels and text have both been awaited, so it never
                // overlaps them.
                val detectedFaces = orchestrator.detectFaces(imagePath)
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

    return AIData(
        labels = labels,
        detectedText = text,
        faces = facesDeferred
    )
}
