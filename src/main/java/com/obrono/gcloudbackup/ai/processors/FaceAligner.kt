package com.obrono.gcloudbackup.ai.processors

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Aligns a face to the 112x112 ArcFace template: the similarity transform (rotation, uniform
 * scale, translation) that best maps the five detected keypoints onto the template points in the
 * least-squares sense is applied to the image.
 */
@Singleton
class FaceAligner @Inject constructor() {

    companion object {
        private const val TAG = "AI_ALIGN"
        const val OUTPUT_SIZE = 112

        /** Template points for eyes, nose and mouth corners in a 112x112 ArcFace input. */
        private val TEMPLATE = arrayOf(
            floatArrayOf(38.2946f, 51.6963f),
            floatArrayOf(73.5318f, 51.5014f),
            floatArrayOf(56.0252f, 71.7366f),
            floatArrayOf(41.5493f, 92.3655f),
            floatArrayOf(70.7299f, 92.2041f)
        )
    }

    /**
     * The aligned 112x112 face, or null when the keypoints are degenerate.
     */
    fun alignFace(bitmap: Bitmap, landmarks: FaceLandmarks): Bitmap? {
        val matrix = similarityTransform(landmarks) ?: return null
        return try {
            val aligned = Bitmap.createBitmap(OUTPUT_SIZE, OUTPUT_SIZE, Bitmap.Config.ARGB_8888)
            Canvas(aligned).drawBitmap(bitmap, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
            aligned
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Face alignment failed")
            null
        }
    }

    /**
     * Least-squares similarity from the keypoints to the template (Umeyama, without
     * reflection): with both point sets centred, a = sum(p.q), b = sum(p x q) and
     * n = sum(|p|^2) give scale*cos = a/n and scale*sin = b/n.
     */
    internal fun similarityTransform(landmarks: FaceLandmarks): Matrix? {
        val source = landmarks.toList()
        val sourceMeanX = source.map { it.x }.average().toFloat()
        val sourceMeanY = source.map { it.y }.average().toFloat()
        val targetMeanX = TEMPLATE.map { it[0] }.average().toFloat()
        val targetMeanY = TEMPLATE.map { it[1] }.average().toFloat()

        var dot = 0f
        var cross = 0f
        var norm = 0f
        source.forEachIndexed { i, point ->
            val px = point.x - sourceMeanX
            val py = point.y - sourceMeanY
            val qx = TEMPLATE[i][0] - targetMeanX
            val qy = TEMPLATE[i][1] - targetMeanY
            dot += px * qx + py * qy
            cross += px * qy - py * qx
            norm += px * px + py * py
        }
        if (norm < 1e-6f) return null

        val cos = dot / norm
        val sin = cross / norm
        val translateX = targetMeanX - (cos * sourceMeanX - sin * sourceMeanY)
        val translateY = targetMeanY - (sin * sourceMeanX + cos * sourceMeanY)
        return Matrix().apply {
            setValues(floatArrayOf(cos, -sin, translateX, sin, cos, translateY, 0f, 0f, 1f))
        }
    }
}
