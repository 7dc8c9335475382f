package com.obrono.gcloudbackup.domain.scanner

/**
 * Defaults describe a scan not yet started: PREPARING, zero counts, no error.
 */
data class ScanProgress(
    val itemsFound: Int = 0,
    val itemsProcessed: Int = 0,
    val isComplete: Boolean = false,
    val phase: ScanPhase = ScanPhase.PREPARING,
    val currentOperation: String? = null,  // What's happening now
    val error: String? = null              // Error message if any
)
