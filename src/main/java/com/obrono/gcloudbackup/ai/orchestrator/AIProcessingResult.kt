package com.obrono.gcloudbackup.ai.orchestrator

/**
 * Outcome of AIProcessingOrchestrator.processImage for one file.
 */
sealed class AIProcessingResult {
    abstract val fileId: Long

    /** The AI data was extracted. */
    data class Success(
        override val fileId: Long,
        val aiData: AIData,
        val processingTimeMs: Long
    ) : AIProcessingResult()

    /** No local file to process. */
    data class NoFile(override val fileId: Long) : AIProcessingResult()

    /** The file is of a kind that is never processed. */
    data class Skipped(override val fileId: Long, val reason: String) : AIProcessingResult()

    /** Conditions (battery, memory, models) do not allow processing now; it can be tried later. */
    data class Deferred(override val fileId: Long, val reason: String) : AIProcessingResult()

    /** Processing was attempted and failed. */
    data class Failed(override val fileId: Long, val error: String) : AIProcessingResult()
}
