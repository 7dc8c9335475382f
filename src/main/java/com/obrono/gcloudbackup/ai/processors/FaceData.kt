package com.obrono.gcloudbackup.ai.processors

import android.graphics.Bitmap

/**
 * A processed face: its box and score, its 512-dimensional embedding (null without the
 * embedding model) and the padded crop that is uploaded.
 */
data class FaceData(
    val boundingBox: FaceBoundingBox,
    val confidence: Float,
    val embedding: FloatArray?,
    val cropBitmap: Bitmap?
)
