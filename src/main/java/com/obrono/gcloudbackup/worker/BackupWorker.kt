package com.obrono.gcloudbackup.worker

/**
 * Plain-string fallback value for the backup type.
 */
private const val BACKUP_TYPE_UNKNOWN = "unknown"
