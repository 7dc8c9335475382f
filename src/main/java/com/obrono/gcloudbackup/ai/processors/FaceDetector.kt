package com.obrono.gcloudbackup.ai.processors

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import java.io.File
import java.nio.FloatBuffer
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.max
import kotlin.math.min
import timber.log.Timber

/**
 * Face detector using ONNX Runtime with an SCRFD model with keypoints (500M KPS).
 *
 * The image is scaled into a 640x640 input (aspect kept, padded at the right and bottom),
 * normalized to (pixel - 127.5) / 128 in RGB CHW order. The model gives, for strides 8, 16 and
 * 32 with two anchors per cell, a score, a box as distances from the anchor centre and five
 * keypoints as offsets, all in stride units. Detections above the score threshold are decoded,
 * reduced by non-maximum suppression and mapped back to the image.
 */
@Singleton
class FaceDetector @Inject constructor() {

    private var ortEnvironment: OrtEnvironment? = null
    private var ortSession: OrtSession? = null

    companion object {
        private const val TAG = "ONNX_DETECT"
        const val INPUT_SIZE = 640
        private val STRIDES = intArrayOf(8, 16, 32)
        private const val ANCHORS_PER_CELL = 2
        private const val SCORE_THRESHOLD = 0.5f
        private const val NMS_IOU_THRESHOLD = 0.4f
        /** Padding added on each side of the box for cropFace, as a fraction of its size. */
        private const val CROP_PADDING = 0.10f
        private const val MAX_THREADS = 4
    }

    val isModelReady: Boolean
        get() = ortSession != null

    fun loadModel(modelPath: String): Boolean {
        val modelFile = File(modelPath)
        if (!modelFile.exists()) {
            Timber.tag(TAG).e("Detection model not found: $modelPath")
            return false
        }
        return try {
            close()
            val environment = OrtEnvironment.getEnvironment()
            val options = OrtSession.SessionOptions().apply {
                setIntraOpNumThreads(min(Runtime.getRuntime().availableProcessors(), MAX_THREADS))
                setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT)
            }
            ortSession = environment.createSession(modelFile.absolutePath, options)
            ortEnvironment = environment
            Timber.tag(TAG).d("Detection model loaded: outputs=${ortSession?.outputNames}")
            true
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to load detection model")
            close()
            false
        }
    }

    /**
     * Faces in the bitmap, highest score first. Empty when no model is loaded or inference fails.
     */
    fun detectFaces(bitmap: Bitmap): List<DetectedFace> {
        val session = ortSession ?: return emptyList()
        val environment = ortEnvironment ?: return emptyList()
        return try {
            val scale = min(INPUT_SIZE.toFloat() / bitmap.width, INPUT_SIZE.toFloat() / bitmap.height)
            val scaledWidth = max(1, (bitmap.width * scale).toInt())
            val scaledHeight = max(1, (bitmap.height * scale).toInt())
            val scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
            val input = preprocess(scaled, environment)
            if (scaled != bitmap) scaled.recycle()

            val faces = input.use {
                val inputName = session.inputNames.first()
                session.run(mapOf(inputName to input)).use { result ->
                    val outputs = (0 until result.size()).map { index ->
                        (result.get(index) as OnnxTensor).floatBuffer
                    }
                    decode(outputs, scale)
                }
            }
            nonMaximumSuppression(faces)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Face detection failed")
            emptyList()
        }
    }

    /**
     * Crop of the box with 10% padding on every side, clamped to the bitmap; null when the box
     * lies outside it.
     */
    fun cropFace(bitmap: Bitmap, box: FaceBoundingBox): Bitmap? {
        val padX = box.width * CROP_PADDING
        val padY = box.height * CROP_PADDING
        val left = max(0, (box.x - padX).toInt())
        val top = max(0, (box.y - padY).toInt())
        val right = min(bitmap.width, (box.x + box.width + padX).toInt())
        val bottom = min(bitmap.height, (box.y + box.height + padY).toInt())
        if (right <= left || bottom <= top) return null
        return try {
            Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to crop face")
            null
        }
    }

    fun close() {
        try {
            ortSession?.close()
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to close detection session")
        }
        ortSession = null
        ortEnvironment = null
    }

    private fun preprocess(scaled: Bitmap, environment: OrtEnvironment): OnnxTensor {
        val plane = INPUT_SIZE * INPUT_SIZE
        val buffer = FloatBuffer.allocate(3 * plane)
        val pixels = IntArray(scaled.width * scaled.height)
        scaled.getPixels(pixels, 0, scaled.width, 0, 0, scaled.width, scaled.height)
        // The padding keeps the value of a black pixel after normalization
        val padValue = -127.5f / 128f
        for (c in 0 until 3) {
            for (y in 0 until INPUT_SIZE) {
                for (x in 0 until INPUT_SIZE) {
                    val value = if (x < scaled.width && y < scaled.height) {
                        val pixel = pixels[y * scaled.width + x]
                        val channel = when (c) {
                            0 -> Color.red(pixel)
                            1 -> Color.green(pixel)
                            else -> Color.blue(pixel)
                        }
                        (channel - 127.5f) / 128f
                    } else {
                        padValue
                    }
                    buffer.put(value)
                }
            }
        }
        buffer.rewind()
        return OnnxTensor.createTensor(environment, buffer, longArrayOf(1, 3, INPUT_SIZE.toLong(), INPUT_SIZE.toLong()))
    }

    /**
     * Outputs come as three scores, three boxes and three keypoint sets, one per stride.
     */
    private fun decode(outputs: List<FloatBuffer>, scale: Float): List<DetectedFace> {
        val faces = mutableListOf<DetectedFace>()
        val strideCount = STRIDES.size
        val hasKeypoints = outputs.size >= strideCount * 3
        STRIDES.forEachIndexed { index, stride ->
            val scores = outputs[index]
            val boxes = outputs[index + strideCount]
            val keypoints = if (hasKeypoints) outputs[index + 2 * strideCount] else null
            val cells = INPUT_SIZE / stride
            for (anchor in 0 until cells * cells * ANCHORS_PER_CELL) {
                val score = scores.get(anchor)
                if (score < SCORE_THRESHOLD) continue
                val cell = anchor / ANCHORS_PER_CELL
                val centerX = (cell % cells) * stride.toFloat()
                val centerY = (cell / cells) * stride.toFloat()
                val x1 = (centerX - boxes.get(anchor * 4) * stride) / scale
                val y1 = (centerY - boxes.get(anchor * 4 + 1) * stride) / scale
                val x2 = (centerX + boxes.get(anchor * 4 + 2) * stride) / scale
                val y2 = (centerY + boxes.get(anchor * 4 + 3) * stride) / scale
                val landmarks = keypoints?.let { kps ->
                    val points = (0 until 5).map { k ->
                        PointF(
                            (centerX + kps.get(anchor * 10 + k * 2) * stride) / scale,
                            (centerY + kps.get(anchor * 10 + k * 2 + 1) * stride) / scale
                        )
                    }
                    FaceLandmarks(points[0], points[1], points[2], points[3], points[4])
                }
                faces.add(DetectedFace(FaceBoundingBox(x1, y1, x2 - x1, y2 - y1), score, landmarks))
            }
        }
        return faces
    }

    private fun nonMaximumSuppression(faces: List<DetectedFace>): List<DetectedFace> {
        val kept = mutableListOf<DetectedFace>()
        for (face in faces.sortedByDescending { it.confidence }) {
            if (kept.none { iou(it.boundingBox, face.boundingBox) > NMS_IOU_THRESHOLD }) {
                kept.add(face)
            }
        }
        return kept
    }

    private fun iou(a: FaceBoundingBox, b: FaceBoundingBox): Float {
        val left = max(a.x, b.x)
        val top = max(a.y, b.y)
        val right = min(a.x + a.width, b.x + b.width)
        val bottom = min(a.y + a.height, b.y + b.height)
        val intersection = max(0f, right - left) * max(0f, bottom - top)
        val union = a.width * a.height + b.width * b.height - intersection
        return if (union <= 0f) 0f else intersection / union
    }
}
