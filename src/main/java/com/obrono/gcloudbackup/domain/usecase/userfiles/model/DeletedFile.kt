/*
 * Records one deleted file; deletedAt defaults to epoch milliseconds when the instance is built.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles.model

data class DeletedFile(
    val id: Long,
    val fileName: String,
    val originalPath: String,
    val tempPath: String? = null,
    val isVideo: Boolean,
    val deleteOption: DeleteOption,
    val deletedAt: Long = System.currentTimeMillis(),
)
