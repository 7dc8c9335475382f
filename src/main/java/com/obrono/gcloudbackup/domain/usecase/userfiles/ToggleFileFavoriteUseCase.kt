/*
 * Forwards one file's favorite flag to the repository and returns its request-state flow; the
 * error-level deprecation makes any Kotlin reference to this class fail to compile.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.domain.repository.FileRepository
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject

@Deprecated(
    message = "Use SetFavoriteUseCase which uses batch API for all operations, including single files",
    replaceWith = ReplaceWith("SetFavoriteUseCase"),
    level = DeprecationLevel.ERROR
)
class ToggleFileFavoriteUseCase @Inject constructor(
    private val fileRepository: FileRepository
) {
    /**
     * isSet is passed through unchanged, with no validation of fileId.
     */
    suspend operator fun invoke(fileId: Long, isSet: Boolean): Flow<RequestState<DefaultResponse>> {
        return fileRepository.toggleFileFavorite(fileId, isSet)
    }
}
