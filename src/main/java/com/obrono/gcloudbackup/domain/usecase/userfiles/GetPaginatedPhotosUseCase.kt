/*
 * Reads photos from the file repository as one page, as a total count, or as a flow that emits a
 * growing running list after each page.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetPaginatedPhotosUseCase @Inject constructor(
    private val repository: FileRepository
) {
    
    /**
     * Per-instance flag, so overlapping flow collections on one instance are guarded but separate
     * instances are not.
     */
    private val isLoading = AtomicBoolean(false)
    
    suspend operator fun invoke(page: Int, pageSize: Int): List<PhotoModel> {
        return repository.getPhotosPaginated(page, pageSize)
    }
    
    suspend fun countTotal(): Int {
        return repository.countAllPhotos()
    }
    
    suspend fun loadAllPaginated(pageSize: Int = 100): Flow<List<PhotoModel>> = flow {
        // A collection started while another is running completes with no emissions; finally
        // clears the flag on completion, error or cancellation.
        if (isLoading.getAndSet(true)) return@flow
        
        try {
            val total = repository.countAllPhotos()
            // Ceiling division: 250 photos at size 100 gives 3 pages; 0 photos gives 0 pages and
            // no emissions.
            val totalPages = (total + pageSize - 1) / pageSize
            val currentList = mutableListOf<PhotoModel>()
            
            for (page in 0 until totalPages) {
                val batch = repository.getPhotosPaginated(page, pageSize)
                currentList.addAll(batch)
                emit(currentList.toList()) // Emit a copy
            }
        } finally {
            isLoading.set(false)
        }
    }
}
