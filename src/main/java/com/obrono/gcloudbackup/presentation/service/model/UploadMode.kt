/*
 * Defines four named upload concurrency states as a plain enum.
 */
package com.obrono.gcloudbackup.presentation.service.model

/**
 * Upload concurrency mode.
 */
enum class UploadMode {
    SINGLE,
    CONCURRENT,
    SCALING_DOWN,
    SCALE_DOWN_COMPLETE
}
