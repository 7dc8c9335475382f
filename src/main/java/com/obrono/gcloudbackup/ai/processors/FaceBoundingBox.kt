package com.obrono.gcloudbackup.ai.processors

/**
 * A face's box in the pixel coordinates of the image it was detected in.
 */
data class FaceBoundingBox(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float
)
