package com.obrono.gcloudbackup.ai.processors

import android.graphics.PointF

/**
 * The five face keypoints of the detector, in image pixel coordinates. Left and right are as
 * seen in the image.
 */
data class FaceLandmarks(
    val leftEye: PointF,
    val rightEye: PointF,
    val nose: PointF,
    val leftMouth: PointF,
    val rightMouth: PointF
) {
    /** The points in the order of the alignment template: eyes, nose, mouth corners. */
    fun toList(): List<PointF> = listOf(leftEye, rightEye, nose, leftMouth, rightMouth)
}
