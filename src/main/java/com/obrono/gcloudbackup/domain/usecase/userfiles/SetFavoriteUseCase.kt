package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.repository.FileRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import timber.log.Timber
import javax.inject.Inject

/**
 * Use case for setting favorite status for one or more files using the batch API.
 * 
 * This is the recommended method for marking files as favorite/unfavorite.
 * The legacy ToggleFileFavoriteUseCase is deprecated and should not be used.
 */
class SetFavoriteUseCase @Inject constructor(
    private val fileRepository: FileRepository
) {
    suspend operator fun invoke(files: Map<Long, Boolean>): Flow<RequestState<SetFavoriteResult>> {
        Timber.d("SetFavoriteUseCase: Setting favorite status for ${files.size} file(s)")
        
        // An empty map returns a single Error without calling the repository. Empty lists passed
        // to favoriteMultiple or unfavoriteMultiple end up here too.
        if (files.isEmpty()) {
            Timber.w("SetFavoriteUseCase: No files provided")
            return flow { 
                emit(RequestState.Error("No files to process")) 
            }
        }
        
        return fileRepository.setFavoriteStatus(files)
    }

    /**
     * Convenience method for single file favorite toggle.
     * This also uses the batch API for consistency.
     */
    suspend fun single(fileId: Long, isFavorite: Boolean): Flow<RequestState<SetFavoriteResult>> {
        Timber.d("SetFavoriteUseCase: Setting single file $fileId favorite status to $isFavorite")
        // This goes through invoke for the same logging and repository call. A one-entry map never
        // hits the empty check.
        return invoke(mapOf(fileId to isFavorite))
    }

    /**
     * Convenience method to mark multiple files as favorite.
     */
    suspend fun favoriteMultiple(fileIds: List<Long>): Flow<RequestState<SetFavoriteResult>> {
        Timber.d("SetFavoriteUseCase: Favoriting ${fileIds.size} files")
        // associateWith collapses duplicate ids, so [5, 5, 7] becomes {5=true, 7=true}. The logged
        // count can therefore be larger than the number of files sent.
        return invoke(fileIds.associateWith { true })
    }

    /**
     * Convenience method to remove favorite status from multiple files.
     */
    suspend fun unfavoriteMultiple(fileIds: List<Long>): Flow<RequestState<SetFavoriteResult>> {
        Timber.d("SetFavoriteUseCase: Unfavoriting ${fileIds.size} files")
        return invoke(fileIds.associateWith { false })
    }
}
