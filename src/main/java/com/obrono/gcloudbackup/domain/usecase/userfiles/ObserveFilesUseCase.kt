package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/** Reactive observation (Flow) plus one-shot loads of the user's files. */
class ObserveFilesUseCase @Inject constructor(
    private val fileRepository: FileRepository,
) {
    /**
     * Emits each time the repository's flow does; loadAll gives a single snapshot instead.
     */
    operator fun invoke(): Flow<List<PhotoModel>> = fileRepository.observeAllFilesPaginated()

    /**
     * One-shot read with no later updates.
     */
    suspend fun loadAll(): List<PhotoModel> = fileRepository.getAllPhotos()

    /** Photo counts per year; see [FileRepository.getPhotoYearCounts]. */
    suspend fun yearCounts(): Map<String, Int> = fileRepository.getPhotoYearCounts()
}
