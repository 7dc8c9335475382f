package com.obrono.gcloudbackup.presentation.model

import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption

/**
 * A delete that waits out a countdown before it runs, so the user can still undo it.
 */
data class PendingDeleteOperation(
    val fileIds: List<Long>,
    val deleteOption: DeleteOption,
    val fileCount: Int,
    val startTime: Long,
    val delayMs: Long
)
