package com.obrono.gcloudbackup.ai.orchestrator

import com.obrono.gcloudbackup.ai.processors.DetectedLabel
import com.obrono.gcloudbackup.ai.processors.FaceData

data class AIData(
    val labels: List<DetectedLabel> = emptyList(),
    val text: String? = null,
    val faces: List<FaceData> = emptyList()
) {
    /**
     * Only null text means none, so an empty string still counts as data.
     */
    fun hasData(): Boolean = labels.isNotEmpty() || text != null || faces.isNotEmpty()
    
    // Helper to get labels by category
    fun getLabelsByCategory(): Map<String, List<DetectedLabel>> {
        return labels.groupBy { it.category }
    }
    
    // Helper to map each label to its confidence score
    fun getConfidenceScores(): Map<String, Float> {
        // Duplicate label names collapse to one entry, and the last label's confidence wins.
        return labels.associate { it.label to it.confidence }
    }
}
