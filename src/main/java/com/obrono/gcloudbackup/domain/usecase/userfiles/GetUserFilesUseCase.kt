/*
 * Exposes the repository's server fetch of the user's files as an injectable use case, passing its
 * Flow of RequestState-wrapped lists through unchanged, with no mapping or error handling.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.domain.repository.FileRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetUserFilesUseCase @Inject constructor(
    private val repository: FileRepository
) {
    operator fun invoke(): Flow<RequestState<List<UserFileEntity>>> {
        return repository.getUserFilesFromServer()
    }
}
