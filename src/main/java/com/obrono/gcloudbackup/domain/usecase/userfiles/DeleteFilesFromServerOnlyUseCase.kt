package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.repository.FileRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import timber.log.Timber

/**
 * Use case for deleting server files (files uploaded by user to backend).
 */
class DeleteFilesFromServerOnlyUseCase @Inject constructor(
    private val fileRepository: FileRepository
) {

    /**
     * Deletes files from the server.
     * @param fileIds List of file IDs to delete from the server.
     * @return Flow of RequestState emitting the delete operation state.
     */
    suspend operator fun invoke(fileIds: List<Long>): Flow<RequestState<ServerDeleteResult>> {
        // An empty list throws here, when the function is called and before any Flow is returned,
        // so collectors never see an Error state for it.
        if (fileIds.isEmpty()) {
            throw IllegalArgumentException("File IDs list cannot be empty")
        }

        Timber.d("DeleteFilesFromServerOnlyUseCase: Deleting ${fileIds.size} files from server")
        
        // Each state is rebuilt because the Flow's type changes. Success carries the repository
        // response plus the number of IDs requested.
        return fileRepository.deleteFilesFromServer(fileIds).map { state ->
            when (state) {
                is RequestState.Idle -> RequestState.Idle
                is RequestState.Loading -> RequestState.Loading
                is RequestState.Success -> RequestState.Success(
                    ServerDeleteResult(
                        response = state.data,
                        requestedCount = fileIds.size
                    )
                )
                is RequestState.Error -> RequestState.Error(state.message)
            }
        }
    }

    /**
     * Deletes a single server file by ID.
     * @param fileId ID of the file to delete from the server.
     * @return Flow of RequestState emitting the delete operation state.
     */
    suspend fun deleteSingleFile(fileId: Long): Flow<RequestState<ServerDeleteResult>> {
        Timber.d("DeleteFilesFromServerOnlyUseCase: Deleting single file from server: $fileId")
        // Wrapping the single ID means the empty-list check in invoke can never trip.
        return invoke(listOf(fileId))
    }
}
