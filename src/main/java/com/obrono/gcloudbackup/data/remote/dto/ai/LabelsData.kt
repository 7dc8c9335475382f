/*
 * Holds object names, scene names and string-keyed confidence scores read from JSON; absent keys
 * fall back to empty collections.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class LabelsData(
    @SerializedName("objects") val objects: List<String> = emptyList(),
    @SerializedName("scenes") val scenes: List<String> = emptyList(),
    @SerializedName("confidence_scores") val confidenceScores: Map<String, Float> = emptyMap(),
)
