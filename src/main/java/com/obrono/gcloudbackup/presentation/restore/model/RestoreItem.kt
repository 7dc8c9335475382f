package com.obrono.gcloudbackup.presentation.restore.model

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One backed-up file offered for restore (a contacts, call log or messages backup, a document or
 * a song). name is the label shown; for date-labelled backups it is the formatted backup date.
 */
data class RestoreItem(
    val id: String,
    val name: String,
    val size: Long,
    val modificationDate: Long,
    val icon: ImageVector
) {
    /**
     * The backup's timestamp, by which lists are grouped and sorted.
     */
    val date: Long
        get() = modificationDate
}
