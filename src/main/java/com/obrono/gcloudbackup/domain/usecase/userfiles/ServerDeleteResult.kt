/*
 * Pairs a server delete response with how many files were requested.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.data.remote.dto.DeleteFilesResponse

data class ServerDeleteResult(
    val response: DeleteFilesResponse,
    val requestedCount: Int
)
