package com.obrono.gcloudbackup.ai.processors

/**
 * A face found by FaceDetector: its box, the detection score (0..1) and its keypoints when the
 * model gives them.
 */
data class DetectedFace(
    val boundingBox: FaceBoundingBox,
    val confidence: Float,
    val landmarks: FaceLandmarks?
)
