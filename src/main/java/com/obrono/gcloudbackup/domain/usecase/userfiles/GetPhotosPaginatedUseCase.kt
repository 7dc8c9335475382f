/*
 * Loads photos from the file repository on the IO dispatcher, as one page, a total count, or every
 * page in sequence, logging each step. The batch loader calls this class's own invoke for each
 * page and stops on an empty or short page. It can report each batch with its page index as it
 * arrives.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class GetPhotosPaginatedUseCase @Inject constructor(
    private val fileRepository: FileRepository
) {
    companion object {
        const val DEFAULT_PAGE_SIZE = 500
    }

    suspend operator fun invoke(page: Int = 0, pageSize: Int = DEFAULT_PAGE_SIZE): List<PhotoModel> {
        return withContext(Dispatchers.IO) {
            Timber.d("GetPhotosPaginatedUseCase: Loading page $page with size $pageSize")
            val photos = fileRepository.getPhotosPaginated(page, pageSize)
            Timber.d("GetPhotosPaginatedUseCase: Loaded ${photos.size} photos for page $page")
            photos
        }
    }

    suspend fun getTotalCount(): Int {
        return withContext(Dispatchers.IO) {
            val count = fileRepository.countAllPhotos()
            Timber.d("GetPhotosPaginatedUseCase: Total photo count: $count")
            count
        }
    }
    
    /**
     * Convenience method to load all photos in batches.
     * Automatically handles pagination internally.
     */
    suspend fun loadAllInBatches(
        pageSize: Int = DEFAULT_PAGE_SIZE,
        onPageLoaded: ((List<PhotoModel>, Int) -> Unit)? = null
    ): List<PhotoModel> {
        return withContext(Dispatchers.IO) {
            val allPhotos = mutableListOf<PhotoModel>()
            var currentPage = 0
            
            // Page 0 is loaded before the loop, so an empty first page returns an empty list
            // without invoking the callback.
            var batch = this@GetPhotosPaginatedUseCase(currentPage, pageSize)
            while (batch.isNotEmpty()) {
                allPhotos.addAll(batch)
                // The callback is invoked inside the IO context, so it runs on that dispatcher.
                onPageLoaded?.invoke(batch, currentPage)
                
                Timber.d("GetPhotosPaginatedUseCase: Loaded batch $currentPage, total so far: ${allPhotos.size}")
                
                // If we got less than page size, we've reached the end
                if (batch.size < pageSize) {
                    break
                }
                
                currentPage++
                batch = this@GetPhotosPaginatedUseCase(currentPage, pageSize)
            }
            
            // With 1000 photos at size 500, pages 0 and 1 are full and page 2 is empty, so
            // currentPage + 1 logs 3.
            Timber.d("GetPhotosPaginatedUseCase: Finished loading all ${allPhotos.size} photos in ${currentPage + 1} batches")
            allPhotos
        }
    }
}
