package com.obrono.gcloudbackup.presentation.albums.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Tracks the state of album update and share requests, plus a multi-select set of item ids that is
 * never allowed to grow past MAX_SELECTION_COUNT.
 */
class AlbumDetailsViewModel(
    private val albumsUseCase: AlbumsUseCase
) : ViewModel() {

    private val _updateAlbumState =
        MutableStateFlow<RequestState<AlbumEntity>>(RequestState.Idle)
    private val _shareAlbumState =
        MutableStateFlow<RequestState<AlbumEntity>>(RequestState.Idle)

    fun updateAlbum(albumId: Long, name: String, description: String?, coverFileId: Long?) {
        Timber.tag("AlbumDetailsViewModel").d("Updating album: $albumId with name: $name")
        viewModelScope.launch {
            try {
                // Loading is set before the call, so the state changes right away, even if the use
                // case fails before emitting anything.
                _updateAlbumState.value = RequestState.Loading

                val result = albumsUseCase.updateAlbum(
                    albumId = albumId,
                    name = name,
                    description = description,
                    coverFileId = coverFileId
                )

                // This suspends until the flow completes, and every state it emits is copied into
                // _updateAlbumState.
                result.collect { state ->
                    when (state) {
                        is RequestState.Success -> {
                            Timber.tag("AlbumDetailsViewModel")
                                .d("Album updated successfully: ${state.data.id}")
                            _updateAlbumState.value = RequestState.Success(state.data)
                        }

                        is RequestState.Error -> {
                            Timber.tag("AlbumDetailsViewModel")
                                .e("Failed to update album: ${state.error}")
                            _updateAlbumState.value = RequestState.Error(state.error)
                        }

                        is RequestState.Loading -> {
                            _updateAlbumState.value = RequestState.Loading
                        }

                        is RequestState.Idle -> {
                            _updateAlbumState.value = RequestState.Idle
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.tag("AlbumDetailsViewModel").e(e, "Exception updating album")
                // A thrown exception with no message is reported as "Unknown error".
                _updateAlbumState.value = RequestState.Error(e.message ?: "Unknown error")
            }
        }
    }

    fun shareAlbum(albumId: Long, enableSharing: Boolean) {
        Timber.tag("AlbumDetailsViewModel")
            .d("Sharing album: $albumId, enableSharing: $enableSharing")
        viewModelScope.launch {
            try {
                _shareAlbumState.value = RequestState.Loading

                val result = albumsUseCase.shareAlbum(
                    albumId = albumId,
                    enableSharing = enableSharing
                )

                // Every state the share flow emits is mirrored into _shareAlbumState until the
                // flow completes.
                result.collect { state ->
                    when (state) {
                        is RequestState.Success -> {
                            Timber.tag("AlbumDetailsViewModel")
                                .d("Album sharing updated successfully: ${state.data.id}")
                            _shareAlbumState.value = RequestState.Success(state.data)
                        }

                        is RequestState.Error -> {
                            Timber.tag("AlbumDetailsViewModel")
                                .e("Failed to share album: ${state.error}")
                            _shareAlbumState.value = RequestState.Error(state.error)
                        }

                        is RequestState.Loading -> {
                            _shareAlbumState.value = RequestState.Loading
                        }

                        is RequestState.Idle -> {
                            _shareAlbumState.value = RequestState.Idle
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.tag("AlbumDetailsViewModel").e(e, "Exception sharing album")
                // A thrown exception with no message is reported as "Unknown error".
                _shareAlbumState.value = RequestState.Error(e.message ?: "Unknown error")
            }
        }
    }

    /**
     * Reset share album state to idle
     */
    fun resetShareAlbumState() {
        _shareAlbumState.value = RequestState.Idle
    }

    /**
     * Reset update album state to idle
     */
    fun resetUpdateAlbumState() {
        _updateAlbumState.value = RequestState.Idle
    }

    /**
     * Clear album access error state
     */
    fun clearAlbumAccessError() {
        _albumAccessError.value = null
    }

    /**
     * Enable multi-select mode
     */
    fun enableMultiSelectMode() {
        Timber.tag("AlbumDetailsViewModel").d("Enabling multi-select mode")
        _isMultiSelectMode.value = true
    }

    /**
     * Disable multi-select mode and clear selections
     */
    fun disableMultiSelectMode() {
        Timber.tag("AlbumDetailsViewModel").d("Disabling multi-select mode")
        _isMultiSelectMode.value = false
        // Selections are cleared on exit so that no ids remain selected from an earlier session.
        _selectedItemIds.value = emptySet()
    }

    /**
     * Toggle selection for a specific item
     * @return true if selection was successful, false if max limit reached
     */
    fun toggleItemSelection(itemId: Long): Boolean {
        // The set is copied and then reassigned, because changing the current set in place would
        // leave the StateFlow value equal to itself, and no update would be emitted.
        val currentSelected = _selectedItemIds.value.toMutableSet()

        // Deselecting always succeeds, even when the limit has been reached.
        return if (currentSelected.contains(itemId)) {
            // Deselect
            currentSelected.remove(itemId)
            Timber.tag("AlbumDetailsViewModel")
                .d("Item $itemId deselected, total selected: ${currentSelected.size}")
            _selectedItemIds.value = currentSelected
            true
        } else {
            // Try to select
            if (currentSelected.size >= MAX_SELECTION_COUNT) {
                // At the limit the selection is left unchanged, a max-selection event is emitted
                // and false is returned.
                Timber.tag("AlbumDetailsViewModel")
                    .w("Cannot select item $itemId - max limit of $MAX_SELECTION_COUNT reached")
                // Emit max-selection-reached event
                viewModelScope.launch {
                    // emit suspends and this function does not, so the event goes out from a
                    // launched coroutine, which may run after false has already been returned.
                    _maxSelectionReached.emit(Unit)
                }
                false
            } else {
                currentSelected.add(itemId)
                Timber.tag("AlbumDetailsViewModel")
                    .d("Item $itemId selected, total selected: ${currentSelected.size}")

                _selectedItemIds.value = currentSelected
                true
            }
        }
    }

    /**
     * Clear all selections
     */
    fun clearSelections() {
        Timber.tag("AlbumDetailsViewModel").d("Clearing all selections")
        _selectedItemIds.value = emptySet()
    }

    /**
     * Select all remaining photos up to the max limit
     * @return the number of photos that were added to selection
     */
    fun selectAllRemaining(): Int {
        Timber.tag("AlbumDetailsViewModel").d("selectAllRemaining called")

        val currentSelected = _selectedItemIds.value.toMutableSet()
        // For example, with a limit of 50 and 45 items selected, the remaining capacity is 5.
        val remainingCapacity = MAX_SELECTION_COUNT - currentSelected.size

        if (remainingCapacity <= 0) {
            Timber.tag("AlbumDetailsViewModel").d("Already at max selection limit")
            // No max-selection event is emitted here, unlike in toggleItemSelection.
            return 0
        }

        // Get all item IDs from current items
        val allItemIds = filteredAlbumItems.value.map { it.file.id }

        // Find items that aren't already selected
        val unselectedItems = allItemIds.filter { it !in currentSelected }

        // Take only as many as we can add
        val itemsToAdd = unselectedItems.take(remainingCapacity)

        // Items are added in the order of filteredAlbumItems. With a capacity of 5 and 7
        // unselected items, only the first 5 are added.
        currentSelected.addAll(itemsToAdd)
        _selectedItemIds.value = currentSelected

        Timber.tag("AlbumDetailsViewModel")
            .d("Added ${itemsToAdd.size} items. Total selected: ${currentSelected.size}")

        return itemsToAdd.size
    }

    /**
     * Select all photos in a specific date group (for a specific year)
     * @param year The year containing the date group  
     * @param dateString The formatted date string to select all photos for
     * @return true if ALL photos in the day were selected, false if partial/none selected due to limit
     */
    fun selectAllInDateGroup(year: String, dateString: String): Boolean {
        Timber.tag("AlbumDetailsViewModel")
            .d("selectAllInDateGroup called - year: $year, date: $dateString")

        // Ensure multi-select mode is enabled
        if (!_isMultiSelectMode.value) {
            // Selecting a group also switches the screen into multi-select mode.
            enableMultiSelectMode()
        }

        // The first group under the year key whose dateString matches is used. A missing year or
        // date changes nothing, emits no event and returns false.
        val dateGroup = _groupedAlbumItems.value[year]?.find { it.dateString == dateString }
        if (dateGroup == null) {
            Timber.tag("AlbumDetailsViewModel")
                .w("Date group not found: $year - $dateString")
            return false
        }

        // Remaining selection capacity
        val currentSelected = _selectedItemIds.value.toMutableSet()
        // This is compared with the full size of the group, counting ids that are already
        // selected.
        val remainingCapacity = MAX_SELECTION_COUNT - currentSelected.size

        // Get all photo IDs from the date group
        val photoIds = dateGroup.photos.map { it.id }

        // Select as many photos from this group as the remaining capacity allows
        val selectedCount = if (remainingCapacity >= photoIds.size) {
            currentSelected.addAll(photoIds)
            photoIds.size
        } else {
            // The ids are taken from the front of the group and may include ids that are already
            // selected. For example, with a capacity of 3 and a group of 5, the first 3 ids are
            // taken and the count is 3.
            currentSelected.addAll(photoIds.take(remainingCapacity))
            remainingCapacity
        }

        _selectedItemIds.value = currentSelected

        Timber.tag("AlbumDetailsViewModel")
            .d("Selected $selectedCount of ${photoIds.size} photos from date group $dateString. Total: ${currentSelected.size}")

        // The event fires only when the group did not fit in the remaining capacity.
        if (selectedCount < photoIds.size) {
            viewModelScope.launch {
                _maxSelectionReached.emit(Unit)
            }
        }

        // True only when every id in the group fit within the remaining capacity.
        return selectedCount == photoIds.size
    }

    /**
     * Deselect all photos in a specific date group
     */
    fun deselectAllInDateGroup(year: String, dateString: String) {
        Timber.tag("AlbumDetailsViewModel")
            .d("deselectAllInDateGroup called - year: $year, date: $dateString")

        val dateGroup = _groupedAlbumItems.value[year]?.find { it.dateString == dateString }
        if (dateGroup == null) {
            Timber.tag("AlbumDetailsViewModel")
                .w("Date group not found: $year - $dateString")
            return
        }

        val currentSelected = _selectedItemIds.value.toMutableSet()
        // The ids are turned into a set so removeAll can look them up quickly. Ids outside this
        // group stay selected.
        val photoIds = dateGroup.photos.map { it.id }.toSet()

        // Remove all photos from this date group
        currentSelected.removeAll(photoIds)
        _selectedItemIds.value = currentSelected

        Timber.tag("AlbumDetailsViewModel")
            .d("Deselected ${photoIds.size} photos from date group $dateString. Remaining: ${currentSelected.size}")
    }

    /**
     * Check if all photos in a date group are selected
     * @param year The year containing the date group
     * @param dateString The formatted date string to check
     */
    fun areAllPhotosSelectedInDateGroup(year: String, dateString: String): Boolean {
        // A year or date that cannot be found counts as not fully selected.
        val dateGroup = _groupedAlbumItems.value[year]?.find { it.dateString == dateString } ?: return false
        val photoIds = dateGroup.photos.map { it.id }
        // A group with no photos returns true, because all() holds on an empty list.
        return photoIds.all { it in _selectedItemIds.value }
    }
}
