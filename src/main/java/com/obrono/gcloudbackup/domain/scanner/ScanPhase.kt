package com.obrono.gcloudbackup.domain.scanner

/**
 * COMPLETED, CANCELLED, ERROR and SKIPPED end a scan; the others occur mid-scan.
 */
enum class ScanPhase {
    PREPARING,      // Initial setup
    SCANNING,       // Actively scanning media
    PROCESSING,     // Processing found media
    FINALIZING,     // Almost done, wrapping up
    COMPLETED,      // All work done
    CANCELLED,      // Scan was cancelled
    ERROR,          // An error occurred
    SKIPPED         // Scan was skipped
}
