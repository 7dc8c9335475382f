/*
 * Groups files deleted under one option; timestamp defaults to construction time.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles.model

data class UndoDeleteOperation(
    val deletedFiles: List<DeletedFile>,
    val deleteOption: DeleteOption,
    val timestamp: Long = System.currentTimeMillis(),
)
