package com.obrono.gcloudbackup.domain.model.ai

/**
 * Suggested face match from AI face recognition.
 */
data class SuggestedFace(
    val person: Person,
    val distance: Float  // 0 = perfect match, higher = less similar
) {
    /** Confidence as percentage (0-100) */
    val confidencePercent: Int
        get() = ((1f - distance) * 100).toInt().coerceIn(0, 100)
}
