/*
 * Turns a face crop bitmap into a unit-length 512-float embedding by running an ONNX Runtime
 * session on the CPU. loadModel must succeed first: it builds the environment and session that
 * extractEmbedding and computeRawNorm read, and while no session exists they return null or -1f.
 * Each inference scales the crop to 112x112, packs it into a [1, 3, 112, 112] float tensor in [-1,
 * 1], runs the session and reads the first tensor output. extractEmbedding then rejects low raw
 * norms, L2-normalizes and validates the result. The session, environment and model path are
 * shared mutable state that close() resets, and loadModel calls close() before every reload.
 */
package com.obrono.gcloudbackup.ai.processors

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import android.graphics.Bitmap
import android.graphics.Color
import java.io.File
import java.nio.FloatBuffer
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.sqrt
import timber.log.Timber

/**
 * Face Embedding Extractor using ONNX Runtime with ArcFace model.
 *
 * Extracts 512-dimensional face feature vectors (embeddings) from
 * already-cropped face images (112x112). Produces L2-normalized
 * embeddings.
 */
@Singleton
class FaceEmbeddingExtractor @Inject constructor() {

    /**
     * Set together by loadModel and cleared together by close; a null session means no model is
     * loaded.
     */
    private var ortEnvironment: OrtEnvironment? = null
    private var ortSession: OrtSession? = null

    /**
     * Assigned only after session creation succeeds, and a failed load calls close, so a failed
     * load leaves it null.
     */
    private var modelPath: String? = null

    companion object {
        private const val TAG = "ONNX_EMBED"
        /**
         * Key under which the input tensor is passed to session.run; if the model's input has
         * another name, run throws and the callers report failure.
         */
        private const val INPUT_NAME = "input.1"
        private const val CHANNELS = 3
        const val INPUT_SIZE = 112
        const val EMBEDDING_SIZE = 512
        private const val MAX_THREADS = 4

        /** Raw (pre-normalization) L2 norm threshold for aligned crops. */
        const val NORM_ALIGNED_THRESHOLD = 19.0f

        /** Raw (pre-normalization) L2 norm threshold for unaligned crops. */
        const val NORM_ACCEPT_THRESHOLD = 18.0f
        const val NORM_REJECT_THRESHOLD = 10.0f

        /** Minimum raw L2 norm below which an embedding is rejected. */
        const val MIN_RAW_NORM = NORM_ACCEPT_THRESHOLD

        /**
         * Get suggested thread count for current device,
         * capped at [MAX_THREADS].
         */
        fun getDefaultThreadCount(): Int {
            // On an 8-core device this yields 4; on a 2-core device it yields 2.
            val cpuCount = Runtime.getRuntime().availableProcessors()
            return minOf(cpuCount, MAX_THREADS)
        }
    }

    /**
     * Load ArcFace ONNX model
     * @param modelFile The model file to load
     * @param threadCount Number of threads (defaults to device-adaptive count)
     * @return true if model loaded successfully
     */
    fun loadModel(modelFile: File, threadCount: Int = getDefaultThreadCount()): Boolean {
        val startTime = System.currentTimeMillis()

        Timber.tag(TAG).d("━━━━━━━━━━ ARCFACE MODEL LOADING ━━━━━━━━━━")
        Timber.tag(TAG).d("│ Model path: ${modelFile.absolutePath}")
        Timber.tag(TAG).d("│ File exists: ${modelFile.exists()}")
        Timber.tag(TAG).d("│ Thread count: $threadCount (adaptive)")

        if (!modelFile.exists()) {
            Timber.tag(TAG).e("│ ❌ Model file not found!")
            Timber.tag(TAG).d("━━━━━━━━━━ LOADING FAILED ━━━━━━━━━━")
            return false
        }

        Timber.tag(TAG).d("│ File size: ${modelFile.length()} bytes")

        return try {
            // Drops any earlier session before building a new one, so a failed reload leaves no
            // model loaded rather than the previous one.
            close()

            Timber.tag(TAG).d("│ Creating ONNX environment...")
            ortEnvironment = OrtEnvironment.getEnvironment()

            Timber.tag(TAG).d("│ Creating ONNX session...")
            // Guards explicit arguments: 0 becomes 1 and 16 becomes 4.
            val clampedThreadCount = threadCount.coerceIn(1, MAX_THREADS)
            val sessionOptions = OrtSession.SessionOptions().apply {
                setIntraOpNumThreads(clampedThreadCount)
                setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT)
            }

            // use closes the SessionOptions once createSession returns; the session is built with
            // the options already applied.
            ortSession = sessionOptions.use { ortEnvironment!!.createSession(modelFile.absolutePath, it) }
            modelPath = modelFile.absolutePath

            val session = ortSession!!

            Timber.tag(TAG).d("│ Session options: CPU, $clampedThreadCount threads, ALL_OPT")
            Timber.tag(TAG).d("│ Input names: ${session.inputNames}")
            Timber.tag(TAG).d("│ Output names: ${session.outputNames}")

            // Logging the declared input and output info lets a mismatch with INPUT_NAME or
            // EMBEDDING_SIZE be spotted from the log.
            session.inputInfo.forEach { (name, info) ->
                Timber.tag(TAG).d("│   Input '$name': ${info.info}")
            }
            session.outputInfo.forEach { (name, info) ->
                Timber.tag(TAG).d("│   Output '$name': ${info.info}")
            }

            val loadTime = System.currentTimeMillis() - startTime
            Timber.tag(TAG).d("│ ✅ ArcFace model loaded successfully")
            Timber.tag(TAG).d("│ Load time: ${loadTime}ms")
            Timber.tag(TAG).d("━━━━━━━━━━ LOADING END ━━━━━━━━━━")

            true
        } catch (e: Exception) {
            val loadTime = System.currentTimeMillis() - startTime
            Timber.tag(TAG).e(e, "│ ❌ Failed to load ArcFace model after ${loadTime}ms")
            Timber.tag(TAG).d("━━━━━━━━━━ LOADING FAILED ━━━━━━━━━━")
            // Clears partial state, such as an environment set before session creation threw, so
            // isModelReady reports false.
            close()
            false
        }
    }

    fun loadModel(path: String, threadCount: Int = getDefaultThreadCount()): Boolean {
        return loadModel(File(path), threadCount)
    }

    /**
     * Only the session is checked, because loadModel sets the environment before the session and
     * close clears both.
     */
    val isModelReady: Boolean get() = ortSession != null

    /**
     * Extract face embedding from an already-cropped face image
     * @param faceBitmap Face crop bitmap (will be converted to 112x112 if needed)
     * @return FloatArray of size 512, or null if inference fails
     */
    fun extractEmbedding(faceBitmap: Bitmap): FloatArray? {
        val startTime = System.currentTimeMillis()

        Timber.tag(TAG).d("━━━━━━━━━━ ARCFACE EMBEDDING ━━━━━━━━━━")
        Timber.tag(TAG).d("│ Input: ${faceBitmap.width}x${faceBitmap.height} bitmap")

        // Local copies give smart-cast non-null references that later field changes cannot affect
        // during this call.
        val session = ortSession
        val environment = ortEnvironment

        if (session == null || environment == null) {
            Timber.tag(TAG).e("│ ❌ Model not loaded!")
            Timber.tag(TAG).d("━━━━━━━━━━ EMBEDDING FAILED ━━━━━━━━━━")
            return null
        }

        // Holds whichever native objects were created before an exception, so the catch block
        // closes only those.
        var tensorToClose: OnnxTensor? = null
        var resultToClose: OrtSession.Result? = null
        return try {
            Timber.tag(TAG).d("├─ PREPROCESSING:")
            val preprocessStart = System.currentTimeMillis()

            // Scaling stretches rather than crops, so a 150x200 crop becomes 112x112 with its
            // aspect ratio changed.
            val resizedBitmap = if (faceBitmap.width != INPUT_SIZE || faceBitmap.height != INPUT_SIZE) {
                Timber.tag(TAG).d("│  Resizing from ${faceBitmap.width}x${faceBitmap.height} to ${INPUT_SIZE}x${INPUT_SIZE}")
                Bitmap.createScaledBitmap(faceBitmap, INPUT_SIZE, INPUT_SIZE, true)
            } else {
                Timber.tag(TAG).d("│  Input already ${INPUT_SIZE}x${INPUT_SIZE}")
                faceBitmap
            }

            val inputTensor = preprocessToTensor(resizedBitmap, environment).also { tensorToClose = it }

            // Only the scaled copy is recycled, never the caller's bitmap, and only after its
            // pixels were copied into the tensor buffer.
            if (resizedBitmap != faceBitmap) {
                resizedBitmap.recycle()
            }

            val preprocessTime = System.currentTimeMillis() - preprocessStart
            Timber.tag(TAG).d("│  Format: RGB → CHW")
            Timber.tag(TAG).d("│  Normalization: [0,255] → [-1,1]")
            Timber.tag(TAG).d("│  Tensor shape: [1, 3, 112, 112]")
            // 3 * 112 * 112 float32 values at 4 bytes each gives 150528 bytes.
            Timber.tag(TAG).d("│  Buffer size: ${CHANNELS * INPUT_SIZE * INPUT_SIZE * 4} bytes")
            Timber.tag(TAG).d("│  Preprocess time: ${preprocessTime}ms")

            Timber.tag(TAG).d("├─ INFERENCE:")
            Timber.tag(TAG).d("│  Running ArcFace inference...")
            val inferenceStart = System.currentTimeMillis()

            // The result can hold several outputs, and extractOutputEmbedding takes the first one
            // that is a tensor.
            val result = session.run(mapOf(INPUT_NAME to inputTensor)).also { resultToClose = it }

            val inferenceTime = System.currentTimeMillis() - inferenceStart
            Timber.tag(TAG).d("│  Inference time: ${inferenceTime}ms")

            Timber.tag(TAG).d("├─ OUTPUT:")
            val rawEmbedding = extractOutputEmbedding(result)

            if (rawEmbedding == null) {
                Timber.tag(TAG).e("│  ❌ Failed to extract embedding from output")
                inputTensor.close()
                result.close()
                Timber.tag(TAG).d("━━━━━━━━━━ EMBEDDING FAILED ━━━━━━━━━━")
                return null
            }

            Timber.tag(TAG).d("│  Raw embedding shape: [1, 512]")
            val rawNorm = calculateL2Norm(rawEmbedding)
            Timber.tag(TAG).d("│  L2 norm before normalization: ${"%.4f".format(rawNorm)}")

            // The check uses the norm before normalization, which would set every magnitude to 1;
            // with MIN_RAW_NORM at 18, a raw norm of 15.2 returns null and 22.0 proceeds.
            if (rawNorm < MIN_RAW_NORM) {
                Timber.tag(TAG).w("│  ❌ Raw norm too low (${"%.2f".format(rawNorm)} < $MIN_RAW_NORM) — likely non-human face")
                inputTensor.close()
                result.close()
                Timber.tag(TAG).d("━━━━━━━━━━ EMBEDDING REJECTED (LOW NORM) ━━━━━━━━━━")
                return null
            }

            // After this step the norm should be about 1, so validation's 0.95–1.05 window catches
            // NaN, Infinity or a near-zero output that normalization left unscaled.
            val embedding = l2Normalize(rawEmbedding)
            val normalizedNorm = calculateL2Norm(embedding)
            Timber.tag(TAG).d("│  L2 normalization applied: true")
            Timber.tag(TAG).d("│  L2 norm after normalization: ${"%.4f".format(normalizedNorm)} (~1.0)")

            val validation = validateEmbedding(embedding)
            if (!validation.isValid) {
                Timber.tag(TAG).e("│  ❌ Embedding validation FAILED:")
                validation.errors.forEach { error ->
                    Timber.tag(TAG).e("│     - $error")
                }
                inputTensor.close()
                result.close()
                Timber.tag(TAG).d("━━━━━━━━━━ EMBEDDING FAILED (VALIDATION) ━━━━━━━━━━")
                return null
            }

            Timber.tag(TAG).d("│  ✅ Embedding validated successfully")

            // Only the first five components are logged, each to four decimals.
            val preview = embedding.take(5).joinToString(", ") { "%.4f".format(it) }
            Timber.tag(TAG).d("│  Embedding preview: [$preview...]")

            inputTensor.close()
            result.close()

            val totalTime = System.currentTimeMillis() - startTime
            Timber.tag(TAG).d("│ Total embedding time: ${totalTime}ms")
            Timber.tag(TAG).d("━━━━━━━━━━ EMBEDDING END ━━━━━━━━━━")

            embedding
        } catch (e: Exception) {
            val totalTime = System.currentTimeMillis() - startTime
            Timber.tag(TAG).e(e, "│ ❌ Embedding extraction failed after ${totalTime}ms")
            tensorToClose?.close()
            resultToClose?.close()
            Timber.tag(TAG).d("━━━━━━━━━━ EMBEDDING FAILED ━━━━━━━━━━")
            null
        }
    }

    /**
     * Preprocess Bitmap to 112x112 CHW RGB tensor for ArcFace
     *
     * Normalization: (pixel - 127.5) / 127.5 → maps [0, 255] to [-1, 1]
     * Output format: FloatBuffer in CHW order
     */
    private fun preprocessToTensor(bitmap: Bitmap, env: OrtEnvironment): OnnxTensor {
        val pixels = IntArray(INPUT_SIZE * INPUT_SIZE)
        // Copies a 112x112 block from the top-left corner with a row stride of 112 into packed
        // ARGB ints; both callers scale the bitmap to exactly that size first.
        bitmap.getPixels(pixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE)

        val planeSize = INPUT_SIZE * INPUT_SIZE
        val buffer = FloatBuffer.allocate(CHANNELS * planeSize)

        // With the channel loop outermost the buffer is planar CHW: all 12544 red values, then
        // green, then blue, so a value sits at c * 12544 + y * 112 + x.
        for (c in 0 until CHANNELS) {
            for (y in 0 until INPUT_SIZE) {
                for (x in 0 until INPUT_SIZE) {
                    val pixel = pixels[y * INPUT_SIZE + x]

                    // Alpha is ignored; only the three colour bytes feed the model.
                    val channelValue = when (c) {
                        0 -> Color.red(pixel)
                        1 -> Color.green(pixel)
                        else -> Color.blue(pixel)
                    }

                    // ArcFace normalization: (pixel - 127.5) / 127.5 → [-1, 1]
                    val normalized = (channelValue.toFloat() / 127.5f) - 1.0f
                    // put advances the buffer position; for example, 0 maps to -1.0, 255 to 1.0
                    // and 128 to about 0.0039.
                    buffer.put(normalized)
                }
            }
        }

        // Moves the position back to 0 after the writes, so createTensor reads all 37632 values
        // from the start.
        buffer.rewind()

        // The shape is a batch of one image with three 112x112 planes, matching the CHW order
        // written above.
        return OnnxTensor.createTensor(env, buffer, longArrayOf(1, CHANNELS.toLong(), INPUT_SIZE.toLong(), INPUT_SIZE.toLong()))
    }

    private fun extractOutputEmbedding(outputs: OrtSession.Result): FloatArray? {
        return try {
            // Walks the result's name-to-value entries and takes the first OnnxTensor whatever its
            // name; values of other kinds are skipped.
            val outputTensor = outputs.firstNotNullOfOrNull { (_, value) ->
                value as? OnnxTensor
            } ?: run {
                Timber.tag(TAG).e("No output tensor available")
                // This return leaves extractOutputEmbedding itself, not only the run block, with
                // null.
                return null
            }

            val floatBuffer = outputTensor.floatBuffer
            val embedding = FloatArray(EMBEDDING_SIZE)
            // Copies exactly 512 floats; a shorter output throws BufferUnderflowException, which
            // the catch turns into null, and any extra floats are ignored.
            floatBuffer.get(embedding)

            embedding
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to extract output embedding")
            null
        }
    }

    /**
     * Sum of squares, then square root; for example, [3, 4] gives 5.
     */
    private fun calculateL2Norm(vector: FloatArray): Float {
        var sumSquares = 0f
        for (v in vector) {
            sumSquares += v * v
        }
        return sqrt(sumSquares)
    }

    /**
     * L2 normalize embedding to unit length
     */
    private fun l2Normalize(vector: FloatArray): FloatArray {
        val norm = calculateL2Norm(vector)

        // A near-zero vector is returned as a copy and not divided; validation then flags it as a
        // zero vector and as out of range.
        if (norm < 1e-10f) {
            Timber.tag(TAG).w("Vector norm is near zero, skipping normalization")
            return vector.copyOf()
        }

        // Divides each component by the norm; for example, [3, 4] becomes [0.6, 0.8].
        return FloatArray(vector.size) { i -> vector[i] / norm }
    }

    /**
     * Compute the raw (pre-normalization) L2 norm of the ArcFace embedding for
     * a given face crop.
     *
     * @return Raw L2 norm, or -1f if inference failed.
     */
    fun computeRawNorm(faceCrop: Bitmap): Float {
        // -1f cannot be mistaken for a real result, because an L2 norm is never negative.
        val session = ortSession ?: return -1f
        val environment = ortEnvironment ?: return -1f
        var rawTensorToClose: OnnxTensor? = null
        return try {
            val resized = if (faceCrop.width == INPUT_SIZE && faceCrop.height == INPUT_SIZE) {
                faceCrop
            } else {
                Bitmap.createScaledBitmap(faceCrop, INPUT_SIZE, INPUT_SIZE, true)
            }
            val inputTensor = preprocessToTensor(resized, environment).also { rawTensorToClose = it }
            if (resized != faceCrop) resized.recycle()

            // Same preprocessing and inference as extractEmbedding, but with no threshold,
            // normalization or validation, so the value is comparable with MIN_RAW_NORM and the
            // other norm constants.
            val result = session.run(mapOf(INPUT_NAME to inputTensor))
            val rawEmbedding = extractOutputEmbedding(result)
            inputTensor.close()
            result.close()

            // A missing or unreadable output tensor also yields -1f.
            if (rawEmbedding == null) -1f else calculateL2Norm(rawEmbedding)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Raw norm computation failed")
            rawTensorToClose?.close()
            -1f
        }
    }

    /**
     * Null gives false; otherwise these are the same checks extractEmbedding applies after
     * normalization, so an unnormalized vector with a norm near 20 fails.
     */
    fun isValidEmbedding(embedding: FloatArray?): Boolean {
        if (embedding == null) return false
        return validateEmbedding(embedding).isValid
    }

    /**
     * isValid is true exactly when errors is empty, and errors holds one message per failed check.
     */
    data class EmbeddingValidationResult(
        val isValid: Boolean,
        val errors: List<String>
    )

    private fun validateEmbedding(embedding: FloatArray): EmbeddingValidationResult {
        val errors = mutableListOf<String>()

        /**
         * A size other than 512 is reported, but the remaining checks still run, so all problems
         * are listed together.
         */
        if (embedding.size != EMBEDDING_SIZE) {
            errors.add("Invalid dimension: ${embedding.size} (expected $EMBEDDING_SIZE)")
        }

        val nanCount = embedding.count { it.isNaN() }
        if (nanCount > 0) {
            errors.add("Contains $nanCount NaN value(s)")
        }

        val infiniteCount = embedding.count { it.isInfinite() }
        if (infiniteCount > 0) {
            errors.add("Contains $infiniteCount Infinity value(s)")
        }

        /**
         * The norm is checked only when every value is finite, because a NaN or Infinity would
         * make the norm meaningless.
         */
        if (nanCount == 0 && infiniteCount == 0) {
            val norm = calculateL2Norm(embedding)
            // A zero vector also fails the range check below, so it produces two error messages.
            if (norm < 1e-6f) {
                errors.add("Zero vector (magnitude: ${"%.6f".format(norm)})")
            }
            // For example, a norm of 0.97 passes, while 1.2 or 0.5 adds an error.
            if (norm < 0.95f || norm > 1.05f) {
                errors.add("L2 norm out of range: ${"%.4f".format(norm)} (expected ~1.0)")
            }
        }

        return EmbeddingValidationResult(
            isValid = errors.isEmpty(),
            errors = errors
        )
    }

    /**
     * Exceptions are logged and not rethrown; if closing the session throws, the assignments after
     * it do not run and the fields keep their values.
     */
    fun close() {
        try {
            ortSession?.close()
            ortSession = null
            // Only the reference is dropped; loadModel obtains the environment again through
            // OrtEnvironment.getEnvironment.
            ortEnvironment = null
            modelPath = null
            Timber.tag(TAG).d("ONNX session closed")
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to close ONNX session")
        }
    }

    /**
     * Null until a load succeeds, and null again after close or a failed load.
     */
    fun getLoadedModelPath(): String? = modelPath
}
