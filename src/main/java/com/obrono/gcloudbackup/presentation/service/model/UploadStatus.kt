/*
 * Lifecycle states of an upload session, each carrying a fixed integer code.
 */
package com.obrono.gcloudbackup.presentation.service.model

/**
 * Each code currently equals the entry's ordinal.
 */
enum class UploadStatus(val value: Int) {
    RUNNING(0),
    PAUSED(1),
    COMPLETED(2),
    FAILED(3),
    INITIALIZING(4)
}
