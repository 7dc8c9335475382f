package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.common.toBoolean
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.SharePhotoUseCase
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.util.DateTimeHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDateTime
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class HomeTabViewModel @Inject constructor(
    private val sharePhotoUseCase: SharePhotoUseCase,
    private val shareMultipleFilesUseCase: ShareMultipleFilesUseCase,
) : ViewModel() {

    // Cached photo groups, cleared on refresh
    private val cachedPhotoGroups = mutableMapOf<String, List<PhotoDateGroup>>()
    private var lastProcessedHash = 0

    private var initialFavoriteAction: Boolean? = null
    private val _selectedFilter = MutableStateFlow("All")
    private val _selectedPhotoIds = MutableStateFlow<Set<Long>>(emptySet())
    private val _selectedCount = MutableStateFlow(0)
    private val _shouldShowUnfavorite = MutableStateFlow(false)

    data class PhotoDateGroup(
        val dateString: String,
        val dateTime: LocalDateTime,
        val photos: List<PhotoModel>
    )

    private fun ensurePhotoInGroups(
        groups: Map<String, List<PhotoDateGroup>>,
        photo: PhotoModel
    ): Map<String, List<PhotoDateGroup>> {
        val year = DateTimeHelper.getYearFromTimestamp(photo.modificationDate).toString()
        // Every photo whose date cannot be formatted lands in one shared "Unknown" group within
        // its year.
        val photoDate = DateTimeHelper.formatDate(photo.modificationDate) ?: "Unknown"

        // Works on a copy of the year's list, so the caller's map and lists are never changed; a
        // year not seen yet starts empty.
        val yearGroups = groups[year]?.toMutableList() ?: mutableListOf()
        val dateGroupIndex = yearGroups.indexOfFirst { it.dateString == photoDate }

        if (dateGroupIndex >= 0) {
            // Update existing date group
            val dateGroup = yearGroups[dateGroupIndex]
            // A photo is matched by id, so adding the same photo twice replaces it instead of
            // duplicating it.
            val existingPhotoIndex = dateGroup.photos.indexOfFirst { it.id == photo.id }

            // A replaced photo keeps its slot, and the list is not re-sorted on this path.
            val updatedPhotos = if (existingPhotoIndex >= 0) {
                // Replace existing photo
                dateGroup.photos.toMutableList().apply {
                    set(existingPhotoIndex, photo)
                }
            } else {
                // Add new photo and sort by modification date descending (latest first)
                (dateGroup.photos + photo).sortedByDescending {it.modificationDate}
            }

            yearGroups[dateGroupIndex] = dateGroup.copy(photos = updatedPhotos)
        } else {
            // Create new date group
            val dateTime = LocalDateTime.ofInstant(
                java.time.Instant.ofEpochMilli(photo.modificationDate),
                java.time.ZoneId.systemDefault()
            )
            yearGroups.add(PhotoDateGroup(photoDate, dateTime, listOf(photo)))
            // Newest date group comes first; a lone group needs no sort.
            if(yearGroups.size > 1) yearGroups.sortByDescending { it.dateTime }
        }

        // Return updated map
        return groups.toMutableMap().apply {
            put(year, yearGroups)
        }
    }

    private fun removePhotoFromGroups(
        groups: Map<String, List<PhotoDateGroup>>,
        photo: PhotoModel
    ): Map<String, List<PhotoDateGroup>> {
        // Searches every year rather than the photo's own year, so the photo is found even if its
        // date no longer matches its group.
        val updatedGroups = groups.mapValues { (year, yearGroups) ->
            yearGroups.mapNotNull { dateGroup ->
                val updatedPhotos = dateGroup.photos.filter { it.id != photo.id }
                // For example, removing the only photo of a date drops that date group, and a year
                // left with no groups is dropped below.
                if (updatedPhotos.isNotEmpty()) {
                    dateGroup.copy(photos = updatedPhotos)
                } else {
                    null // Remove empty date groups
                }
            }
        }.filter { it.value.isNotEmpty() } // Remove empty years

        return updatedGroups
    }

    private fun refreshPhotosFromDatabase() {
        viewModelScope.launch {
            // Clear the cache; the database flow emits updated data
            synchronized(cachedPhotoGroups) {
                cachedPhotoGroups.clear()
                lastProcessedHash = 0
            }
            Timber.d("Cache cleared, waiting for database flow to update...")
        }
    }

    private fun filterPhotoGroups(
        groups: Map<String, List<PhotoDateGroup>>,
        filter: (PhotoModel) -> Boolean
    ): Map<String, List<PhotoDateGroup>> {
        // Same pruning as removal: a date group with 3 photos where none pass is dropped, and so
        // is a year left empty.
        return groups.mapValues { (_, yearGroups) ->
            yearGroups.mapNotNull { dateGroup ->
                val filteredPhotos = dateGroup.photos.filter(filter)
                if (filteredPhotos.isNotEmpty()) {
                    dateGroup.copy(photos = filteredPhotos)
                } else {
                    null // Remove empty date groups
                }
            }
        }.filter { it.value.isNotEmpty() } // Remove empty years
    }

    // Debug function to test filtering logic
    fun testFilteringLogic() {
        Timber.d("HomeTabViewModel: Testing filtering logic")
        
        // Create test photo models
        val testPhotos = listOf(
            PhotoModel(1L, System.currentTimeMillis(), 1, isVideo = false), // Favorite, image
            PhotoModel(2L, System.currentTimeMillis(), 0, isVideo = false), // Not favorite, image
            PhotoModel(3L, System.currentTimeMillis(), 0, isVideo = true),  // Not favorite, video
            PhotoModel(4L, System.currentTimeMillis(), 1, isVideo = true)   // Favorite, video
        )
        
        // Create test photo groups
        val testPhotoGroups = mapOf(
            "2024" to listOf(
                PhotoDateGroup("Test Date", java.time.LocalDateTime.now(), testPhotos)
            )
        )
        
        Timber.d("HomeTabViewModel: Test data - Total photos: ${testPhotos.size}")
        testPhotos.forEach { photo ->
            Timber.d("HomeTabViewModel: Photo ${photo.id} - isFavorite: ${photo.isFavorite}, isVideo: ${photo.isVideo}")
        }
        
        // Test favorites filtering
        val favoritesFiltered = filterPhotoGroups(testPhotoGroups) { photo ->
            toBoolean(photo.isFavorite)
        }
        // Counts photos across all years and date groups left after filtering.
        val favoritesCount = favoritesFiltered.values.sumOf { yearGroups ->
            yearGroups.sumOf { dateGroup -> dateGroup.photos.size }
        }
        Timber.d("HomeTabViewModel: Favorite filter test - Expected: 2, Got: $favoritesCount")
        
        // Test images filtering
        val imagesFiltered = filterPhotoGroups(testPhotoGroups) { photo ->
            !photo.isVideo
        }
        val imagesCount = imagesFiltered.values.sumOf { yearGroups ->
            yearGroups.sumOf { dateGroup -> dateGroup.photos.size }
        }
        Timber.d("HomeTabViewModel: Images filter test - Expected: 2, Got: $imagesCount")
        
        // Test videos filtering
        val videosFiltered = filterPhotoGroups(testPhotoGroups) { photo ->
            photo.isVideo
        }
        val videosCount = videosFiltered.values.sumOf { yearGroups ->
            yearGroups.sumOf { dateGroup -> dateGroup.photos.size }
        }
        Timber.d("HomeTabViewModel: Videos filter test - Expected: 2, Got: $videosCount")
    }

    fun updateSelectedFilter(filter: String) {
        Timber.d("HomeTabViewModel: updateSelectedFilter called with filter: '$filter'")
        Timber.d("HomeTabViewModel: Current filter before update: '${_selectedFilter.value}'")
        
        val oldFilter = _selectedFilter.value
        // The new filter is stored even when it equals the old one.
        _selectedFilter.value = filter
        
        // Clear selections when filter changes
        if (oldFilter != filter && _selectedPhotoIds.value.isNotEmpty()) {
            Timber.d("HomeTabViewModel: Clearing ${_selectedPhotoIds.value.size} selections due to filter change from '$oldFilter' to '$filter'")
            // Ids, count, unfavorite flag and initial favorite action are reset together so they
            // stay consistent.
            _selectedPhotoIds.value = emptySet()
            _selectedCount.value = 0
            _shouldShowUnfavorite.value = false
            initialFavoriteAction = null
        }
        
        Timber.d("HomeTabViewModel: Filter updated to: '${_selectedFilter.value}'")
    }

    /**
     * Returns null when the fallback starts a download, when it fails, or on any exception, so
     * callers cannot tell these apart.
     */
    suspend fun sharePhoto(photoId: Long, isVideo: Boolean): Intent? {
        return try {
            // First try the single file use case
            val intent = sharePhotoUseCase(photoId, isVideo, true)
            
            if (intent != null) {
                return intent
            }
            
            // If single file failed, fall back to multiple files logic
            // This will handle downloading and creating the intent
            Timber.d("SharePhotoUseCase returned null, falling back to ShareMultipleFilesUseCase")
            
            // The fallback gets a one-element list holding this photo's id and video flag.
            val fallbackResult = shareMultipleFilesUseCase(listOf(photoId to isVideo))
            when (fallbackResult) {
                is ShareMultipleFilesUseCase.ShareResult.ReadyToShare -> fallbackResult.intent
                is ShareMultipleFilesUseCase.ShareResult.DownloadStarted -> {
                    // For single files, we can't wait for the intent, return null
                    // The download will happen in background, but we can't share immediately
                    Timber.d("Single file download started, returning null for now")
                    // The intent is not produced here when a download starts, so sharing must be
                    // retried later.
                    null
                }
                is ShareMultipleFilesUseCase.ShareResult.Failed -> {
                    Timber.e("ShareMultipleFilesUseCase failed: ${fallbackResult.message}")
                    null
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error preparing share intent: ${e.message}")
            null
        }
    }

}
