package com.obrono.gcloudbackup.ai.processors

/**
 * One image label: its text, the detector's confidence (0..1) and a broad category
 * ("colors", "scenes" or "objects").
 */
data class DetectedLabel(
    val label: String,
    val confidence: Float,
    val category: String
)
