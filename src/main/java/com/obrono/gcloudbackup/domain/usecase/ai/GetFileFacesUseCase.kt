/*
 * Lists the faces found in one file by asking the face repository.
 */
package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.FileFace
import com.obrono.gcloudbackup.domain.repository.FaceRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetFileFacesUseCase @Inject constructor(
    private val faceRepository: FaceRepository
) {
    /**
     * A file is named by both its file ID and a device ID, and both are passed on unchanged.
     */
    operator fun invoke(fileId: Long, deviceId: Int): Flow<RequestState<List<FileFace>>> {
        return faceRepository.getFileFaces(fileId, deviceId)
    }
}
