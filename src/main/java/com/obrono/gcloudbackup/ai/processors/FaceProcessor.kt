package com.obrono.gcloudbackup.ai.processors

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import com.obrono.gcloudbackup.ai.filters.FaceQualityFilter
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Detects faces using SCRFD, filters out non-human detections, aligns faces to 5-point
 * landmarks, extracts 512D embeddings using ArcFace, and crops faces for upload.
 *
 * Pipeline per detected face:
 * 1. Quality filter
 * 2. Tight crop label check: reject animals / objects, accept faces with human labels
 * 3. Raw embedding norm check on the tight crop when labels are not decisive
 * 4. Alignment to 112×112, with a second norm check on the aligned face for uncertain norms
 * 5. Embedding from the aligned face (or a padded crop as fallback)
 * 6. Padded crop for upload
 */
@Singleton
class FaceProcessor @Inject constructor(
    private val faceDetector: FaceDetector,
    private val faceAligner: FaceAligner,
    private val embeddingExtractor: FaceEmbeddingExtractor,
    private val imageLabelDetector: ImageLabelDetector
) {

    companion object {
        private const val TAG = "AI_PROC"
        private const val MAX_FACES = 10

        // Labels that indicate a human face is present
        private val HUMAN_LABELS = setOf("person", "selfie", "beard", "moustache", "glasses", "lipstick", "bangs", "baby", "bride", "groom")
        // Labels that indicate a non-human subject (animals)
        private val ANIMAL_LABELS = setOf("dog", "cat", "bird", "bear", "horse", "fur", "bull", "cattle",
            "boxer", "dalmatian", "shetland sheepdog", "ragdoll", "pixie-bob", "cairn terrier", "sphynx", "shikoku",
            "gerbil", "penguin", "duck", "turtle", "crocodile", "butterfly", "insect", "herd", "dinosaur", "dragon",
            "larva")
        // Labels that indicate decorated objects or patterns (SCRFD false positives)
        private val OBJECT_LABELS = setOf("statue", "rock", "monument", "ruins", "brick", "sculpture",
            "comics", "fiction", "superhero", "superman", "joker", "supervillain",
            "toy", "stuffed toy", "lego", "miniature", "watercolor paint")
    }

    /**
     * Process an image file and return face data including bitmaps.
     * @param imagePath Path to the image file
     * @return List of FaceData with embeddings and cropped bitmaps
     */
    suspend fun processFaces(imagePath: String): List<FaceData> = withContext(Dispatchers.Default) {
        // Unreadable or undecodable files give an empty list rather than an error.
        val decoded = BitmapFactory.decodeFile(imagePath) ?: return@withContext emptyList()
        // May recycle decoded and return a new rotated bitmap. From here on only bitmap is valid,
        // and this overload owns it.
        val bitmap = applyExifOrientation(decoded, imagePath)
        try {
            // Calls the Bitmap overload, which never recycles its input. Recycling stays with this
            // caller.
            processFaces(bitmap, imagePath)
        } finally {
            // Runs after every returned FaceData has been built. Those results carry their own
            // crops, not this bitmap.
            if (!bitmap.isRecycled) bitmap.recycle()
        }
    }

    /**
     * Process a bitmap and extract face data.
     * @param bitmap The bitmap to process
     * @param sourcePath Optional path of the source image
     * @return List of FaceData with embeddings and cropped bitmaps
     */
    suspend fun processFaces(
        bitmap: Bitmap,
        sourcePath: String? = null
    ): List<FaceData> = withContext(Dispatchers.Default) {
        // Any exception discards every face collected so far and yields an empty list.
        try {
            Timber.tag(TAG).d("│ STEP 1: Face Detection (SCRFD 500M KPS)")
            val detectionStartTime = System.currentTimeMillis()

            // 1. Detect faces on the original bitmap (landmarks on source image for alignment)
            val detectedFaces = faceDetector.detectFaces(bitmap)

            val detectionTime = System.currentTimeMillis() - detectionStartTime

            if (detectedFaces.isEmpty()) {
                Timber.tag(TAG).d("│ └─ No faces detected in image")
                return@withContext emptyList()
            }

            // Keeps the first MAX_FACES in the order the detector returned them. The rest get no
            // per-face processing or logging.
            val facesToProcess = detectedFaces.take(MAX_FACES)

            // Logs the full detected count, not the capped count.
            Timber.tag(TAG).d("│ └─ Detected ${detectedFaces.size} face(s), processing up to $MAX_FACES ($detectionTime" + "ms)")

            // 2. Process each face: label → align → embed → crop
            val faceDataList = mutableListOf<FaceData>()

            facesToProcess.forEachIndexed { index, face ->
                Timber.tag(TAG).d("│")
                Timber.tag(TAG).d("│ ┌─ FACE [$index] \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
                Timber.tag(TAG).d("│ │ Confidence: ${String.format("%.2f%%", face.confidence * 100)}")
                Timber.tag(TAG).d("│ │ BBox: (${String.format("%.1f", face.boundingBox.x)}, ${String.format("%.1f", face.boundingBox.y)}) ${String.format("%.1f", face.boundingBox.width)}x${String.format("%.1f", face.boundingBox.height)}")

                val faceStartTime = System.currentTimeMillis()
                // Null means the face was filtered out or failed, so the result can hold fewer
                // entries than facesToProcess.
                val faceData = processSingleFace(bitmap, face)
                val faceTime = System.currentTimeMillis() - faceStartTime

                if (faceData != null) {
                    faceDataList.add(faceData)
                    Timber.tag(TAG).d("│ │ ✅ Face processed in ${faceTime}ms")
                } else {
                    Timber.tag(TAG).w("│ │ ⏭️ Face [$index] skipped (filtered or failed)")
                }
                Timber.tag(TAG).d("\u2502 \u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
            }

            Timber.tag(TAG).d("│")
            Timber.tag(TAG).d("│ Successfully processed ${faceDataList.size}/${facesToProcess.size} faces")
            faceDataList

        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Face processing failed")
            emptyList()
        }
    }

    /**
     * Process a single detected face through the label → align → embed → crop pipeline.
     * Intermediate bitmaps (tight crop, aligned face, fallback crop) are recycled before returning.
     */
    private fun processSingleFace(
        originalBitmap: Bitmap,
        face: DetectedFace
    ): FaceData? {
        // Declared outside try so the finally block can recycle whichever of these were created,
        // including on early null returns and exceptions.
        var tightCrop: Bitmap? = null
        var alignedBitmap: Bitmap? = null
        var cropForEmbedding: Bitmap? = null

        try {
            // FILTER: Reject faces that fail the quality filter
            if (!FaceQualityFilter.passes(face, originalBitmap)) {
                Timber.tag(TAG).d("│ │ ⏭️ Skipping face — failed quality filter")
                return null
            }

            // STEP 1.5: Tight bbox crop → label check (skipped if the crop could not be created)
            tightCrop = cropTight(originalBitmap, face.boundingBox)

            // Set only when a human label is found and no animal or object label is present.
            // Animal and object rejection runs first, so a crop labelled both "person" and "dog"
            // is dropped.
            var labelPassed = false
            if (tightCrop != null) {
                Timber.tag(TAG).d("│ │ STEP 1.5: Face crop label detection")
                // A failing label detector counts as "no labels". The face then falls through to
                // the norm check instead of being rejected.
                val tightCropLabels = try {
                    // processSingleFace is not a suspend function, so runBlocking holds the
                    // current Default worker until labelling finishes. The !! is needed because
                    // tightCrop is a var read inside a lambda.
                    runBlocking { imageLabelDetector.detectLabels(tightCrop!!) }
                } catch (e: Exception) {
                    Timber.tag(TAG).w(e, "│ │ │  Label detection failed, skipping")
                    emptyList()
                }

                if (tightCropLabels.isEmpty()) {
                    Timber.tag(TAG).d("│ │ │  No labels detected on crop")
                } else {
                    // Lowercased so that matching against the all-lowercase label sets ignores
                    // detector casing. Multi-word labels must still match exactly.
                    val labelNames = tightCropLabels.map { it.label.lowercase() }
                    Timber.tag(TAG).d("│ │ │  Crop labels: ${tightCropLabels.joinToString { "${it.label}(${String.format("%.2f", it.confidence)})" }}")

                    // REJECT: animals / objects / patterns confirmed by the label detector
                    val animalLabels = labelNames.filter { it in ANIMAL_LABELS }
                    if (animalLabels.isNotEmpty()) {
                        Timber.tag(TAG).d("│ │ └─ ⏭️ Animal detected: $animalLabels")
                        return null
                    }
                    val objectLabels = labelNames.filter { it in OBJECT_LABELS }
                    if (objectLabels.isNotEmpty()) {
                        Timber.tag(TAG).d("│ │ └─ ⏭️ Object/pattern detected: $objectLabels")
                        return null
                    }

                    // Mark as human if the labels confirm it so the norm check is skipped.
                    val humanLabels = labelNames.filter { it in HUMAN_LABELS }
                    if (humanLabels.isNotEmpty()) {
                        Timber.tag(TAG).d("│ │ └─ ✅ Human confirmed by labels: $humanLabels")
                        labelPassed = true
                    } else {
                        Timber.tag(TAG).d("│ │ └─ ⚠️ No decisive labels, deferring to norm check")
                    }
                }
            }

            // STEP 1.6: Raw ArcFace norm on tight crop → reject if norm < 10.
            // Skipped (norm stays -1) when there is no tight crop or the embedding model is not loaded.
            var rawNorm = -1f
            // With the embedding model not loaded there is no norm check at all. rawNorm stays -1,
            // so the aligned second pass is skipped as well.
            if (!labelPassed && tightCrop != null && embeddingExtractor.isModelReady) {
                rawNorm = embeddingExtractor.computeRawNorm(tightCrop!!)
                Timber.tag(TAG).d("│ │ STEP 1.6: Norm check (raw crop norm: ${String.format("%.2f", rawNorm)})")
                // The -1 sentinel falls outside 0..<10, so a norm that was never computed never
                // rejects here. A norm of exactly 10 passes, and so does any negative value
                // computeRawNorm might return.
                if (rawNorm in 0f..<10f) {
                    Timber.tag(TAG).d("│ │ └─ ⏭️ Non-human (norm=${String.format("%.1f", rawNorm)} < 10.0)")
                    return null
                }
                Timber.tag(TAG).d("│ │ └─ ✅ Norm passed (${String.format("%.1f", rawNorm)})")
            }

            // 2. Align face using 5-point landmarks
            Timber.tag(TAG).d("│ │ STEP 2: Alignment")
            val landmarks = face.landmarks
            if (landmarks != null) {
                val alignStartTime = System.currentTimeMillis()
                alignedBitmap = faceAligner.alignFace(originalBitmap, landmarks)
                val alignTime = System.currentTimeMillis() - alignStartTime

                if (alignedBitmap != null) {
                    Timber.tag(TAG).d("│ │ └─ ✅ Aligned to 112x112 using 5-point landmarks (${alignTime}ms)")
                } else {
                    Timber.tag(TAG).w("│ │ └─ ⚠️ Alignment failed, will use crop instead")
                }
            } else {
                Timber.tag(TAG).w("│ │ └─ ⚠️ No landmarks available, skipping alignment")
            }

            // PASS 2: One more chance if raw norm was in the uncertain 10–18 range (no human label)
            // and we have an aligned image to check against the stricter 19 threshold.
            if (!labelPassed && rawNorm in 10f..<18f && alignedBitmap != null && embeddingExtractor.isModelReady) {
                // Runs only without a human label and with a raw norm of 10 up to but not
                // including 18. A raw norm of 18 or more, or the -1 sentinel, skips this check. An
                // aligned norm of exactly 19 passes.
                Timber.tag(TAG).d("│ │ PASS 2: Aligned face norm check (uncertain range)")
                val alignedNorm = embeddingExtractor.computeRawNorm(alignedBitmap)
                Timber.tag(TAG).d("│ │ │  Aligned norm: ${String.format("%.2f", alignedNorm)} (threshold: 19.0)")
                if (alignedNorm >= 19f) {
                    Timber.tag(TAG).d("│ │ └─ ✅ Human confirmed by aligned check")
                } else {
                    Timber.tag(TAG).d("│ │ └─ ⏭️ Non-human confirmed by aligned check (${String.format("%.1f", alignedNorm)} < 19.0)")
                    return null
                }
            }

            // 3. Extract 512D embedding from the 112×112 aligned image (or crop fallback)
            Timber.tag(TAG).d("│ │ STEP 3: Embedding (ArcFace)")
            // Without a loaded model the face is still kept, but with a null embedding.
            val embedding = if (embeddingExtractor.isModelReady) {
                val embeddingStartTime = System.currentTimeMillis()

                // Deferred crop: only compute if alignment failed (saves one alloc)
                val faceForEmbedding = if (alignedBitmap != null) {
                    alignedBitmap
                } else {
                    Timber.tag(TAG).d("│ │ │  Using crop fallback for embedding")
                    // Kept in cropForEmbedding so finally recycles it. The aligned bitmap is
                    // recycled through alignedBitmap instead.
                    val crop = faceDetector.cropFace(originalBitmap, face.boundingBox)
                    cropForEmbedding = crop
                    crop
                }

                if (faceForEmbedding != null) {
                    val emb = embeddingExtractor.extractEmbedding(faceForEmbedding)
                    val embeddingTime = System.currentTimeMillis() - embeddingStartTime
                    if (emb != null) {
                        val preview = emb.take(3).joinToString { "%.3f".format(it) }
                        Timber.tag(TAG).d("│ │ └─ ✅ 512D embedding extracted (${embeddingTime}ms)")
                        Timber.tag(TAG).d("│ │    Preview: [$preview...]")
                    } else {
                        Timber.tag(TAG).w("│ │ └─ ❌ Embedding extraction failed")
                    }
                    emb
                } else {
                    Timber.tag(TAG).w("│ │ └─ ❌ No face image available for embedding")
                    null
                }
            } else {
                Timber.tag(TAG).w("│ │ └─ ❌ Embedding model not loaded")
                null
            }

            // 4. Crop with padding for upload
            Timber.tag(TAG).d("│ │ STEP 4: Crop for upload")
            // A separate crop from the embedding fallback, because that one is recycled in
            // finally. This one is never recycled here: it passes to the caller inside FaceData.
            val cropForUpload = faceDetector.cropFace(originalBitmap, face.boundingBox)
            if (cropForUpload != null) {
                Timber.tag(TAG).d("│ │ └─ ✅ Cropped with 10% padding: ${cropForUpload.width}x${cropForUpload.height}")
            } else {
                Timber.tag(TAG).w("│ │ └─ ❌ Failed to crop face")
            }

            // Returned even when embedding or bitmap is null. A missing model or a failed crop
            // does not drop the face.
            return FaceData(
                boundingBox = face.boundingBox,
                confidence = face.confidence,
                embedding = embedding,
                cropBitmap = cropForUpload
            )
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "│ │ ❌ Failed to process single face")
            return null
        } finally {
            // Runs on every exit path, including the early quality, label and norm rejections.
            alignedBitmap?.let {
                if (!it.isRecycled) { it.recycle(); Timber.tag(TAG).v("│ │ Aligned face recycled") }
            }
            cropForEmbedding?.let {
                if (it !== originalBitmap && !it.isRecycled) { it.recycle(); Timber.tag(TAG).v("│ │ Crop for embedding recycled") }
            }
            // tightCrop is always recycled here — labels already extracted, no longer needed
            tightCrop?.let {
                if (it !== originalBitmap && !it.isRecycled) it.recycle()
            }
        }
    }

    /**
     * Load the face detection model.
     * @param modelPath Path to the model file
     */
    fun loadDetectionModel(modelPath: String): Boolean {
        Timber.tag(TAG).d("Loading YuNet detection model: $modelPath")
        return faceDetector.loadModel(modelPath)
    }


    /**
     * Load the face embedding model.
     * @param modelPath Path to the model file
     */
    fun loadEmbeddingModel(modelPath: String): Boolean {
        Timber.tag(TAG).d("Loading ArcFace embedding model: $modelPath")
        return embeddingExtractor.loadModel(modelPath)
    }

    /**
     * Load both models at once.
     * @param detectionModelPath Path to the YuNet detection model
     * @param embeddingModelPath Path to the ArcFace embedding model
     */
    fun loadModels(detectionModelPath: String, embeddingModelPath: String): Boolean {
        val detectionLoaded = loadDetectionModel(detectionModelPath)
        // Evaluated into separate vals, so the embedding model is loaded even when detection
        // loading fails.
        val embeddingLoaded = loadEmbeddingModel(embeddingModelPath)
        Timber.tag(TAG).d("Models loaded - Detection: $detectionLoaded, Embedding: $embeddingLoaded")
        // True only when both loads succeeded.
        return detectionLoaded && embeddingLoaded
    }

    /**
     * Check if the embedding model is ready
     */
    fun isEmbeddingModelReady(): Boolean {
        return embeddingExtractor.isModelReady
    }

    /**
     * Check if face detection is available
     */
    fun isFaceDetectionAvailable(): Boolean {
        return faceDetector.isModelReady
    }

    /**
     * Check if fully operational (both detection/crop and embedding are ready)
     */
    fun isFullyOperational(): Boolean {
        val detectorReady = faceDetector.isModelReady
        val embeddingReady = embeddingExtractor.isModelReady
        Timber.tag(TAG).d("isFullyOperational: detection=$detectorReady, embedding=$embeddingReady")
        // Needs both models. With detection alone, processFaces still returns faces, but their
        // embeddings are null.
        return detectorReady && embeddingReady
    }

    /**
     * Crop face region with no padding — used for in-memory label check only, never saved.
     */
    private fun cropTight(bitmap: Bitmap, box: FaceBoundingBox): Bitmap? {
        // On a zero-width or zero-height bitmap, coerceIn(0, -1) throws IllegalArgumentException.
        // The catch turns that into null, which skips the label and norm checks.
        return try {
            // Clamps the box into the image. Example on a 100×80 bitmap with x=-5, y=70, w=30,
            // h=20: left=0, top=70, width=30, height=min(20, 80-70)=10. A negative x shifts the
            // crop instead of shrinking it.
            val left   = box.x.toInt().coerceIn(0, bitmap.width - 1)
            val top    = box.y.toInt().coerceIn(0, bitmap.height - 1)
            val width  = box.width.toInt().coerceAtMost(bitmap.width - left).coerceAtLeast(1)
            val height = box.height.toInt().coerceAtMost(bitmap.height - top).coerceAtLeast(1)
            Bitmap.createBitmap(bitmap, left, top, width, height)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to create tight crop")
            null
        }
    }

    /**
     * Apply EXIF orientation to the bitmap for correct face detection.
     * Android's BitmapFactory doesn't apply EXIF rotation, so we need to manually
     * rotate/flip the bitmap based on the EXIF orientation tag.
     * 
     * @param bitmap The original decoded bitmap
     * @param imagePath Path to check EXIF from
     * @return Correctly oriented bitmap (may be same as input if no rotation needed)
     */
    private fun applyExifOrientation(bitmap: Bitmap, imagePath: String): Bitmap {
        return try {
            val exif = ExifInterface(imagePath)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            
            val matrix = Matrix()
            
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    matrix.postRotate(90f)
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    matrix.postRotate(180f)
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    matrix.postRotate(270f)
                }
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                    matrix.preScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                    matrix.preScale(1f, -1f)
                }
                ExifInterface.ORIENTATION_TRANSPOSE -> {
                    // postScale is applied to points after postRotate, so this rotates 90°
                    // and then mirrors horizontally.
                    matrix.postRotate(90f)
                    matrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_TRANSVERSE -> {
                    // Rotates 270° and then mirrors horizontally, by the same post ordering.
                    matrix.postRotate(270f)
                    matrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_UNDEFINED -> {
                    // No rotation needed
                    return bitmap
                }
                else -> {
                    // Orientation values outside the known set leave the bitmap unchanged.
                    return bitmap
                }
            }
            
            Timber.tag(TAG).d("│ EXIF orientation=$orientation, applying rotation")
            
            // Uses bilinear filtering. A 90° or 270° rotation swaps width and height, so later
            // detection coordinates refer to the oriented image.
            val rotatedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
            )
            
            // Recycle original if rotation created new bitmap
            if (rotatedBitmap != bitmap) {
                bitmap.recycle()
            }
            
            rotatedBitmap
        } catch (e: Exception) {
            // Bitmap.createBitmap runs before recycle, so if it throws, the bitmap returned here
            // is still unrecycled.
            Timber.tag(TAG).w(e, "│ Failed to read EXIF orientation, using raw bitmap")
            bitmap
        }
    }

    /**
     * Close all resources
     */
    fun close() {
        Timber.tag(TAG).d("Closing FaceProcessor resources...")
        faceDetector.close()
        embeddingExtractor.close()
    }
}
