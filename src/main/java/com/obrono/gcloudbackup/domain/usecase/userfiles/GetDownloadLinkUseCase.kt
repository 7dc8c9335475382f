/*
 * Logs each download-link request and passes the list of file ids straight to the repository,
 * returning its flow of request states for the links.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.DownloadLinkResponse
import com.obrono.gcloudbackup.domain.repository.FileRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import timber.log.Timber

class GetDownloadLinkUseCase @Inject constructor(
    private val repository: FileRepository
) {

    suspend operator fun invoke(fileId: List<Long>): Flow<RequestState<DownloadLinkResponse>> {
        // The whole id list is logged under the GetDownloadLink tag, so a large batch produces one
        // long line.
        Timber.tag(TAG).i("\uD83D\uDCE5 GetDownloadLink requested for fileIds: $fileId")
        return repository.getDownloadLinks(fileId)
    }

    companion object {
        private const val TAG = "GetDownloadLink"
    }
}
