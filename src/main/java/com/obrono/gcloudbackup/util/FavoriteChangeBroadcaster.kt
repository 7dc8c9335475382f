package com.obrono.gcloudbackup.util

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * Singleton that collects uploaded-file favorite state changes by fileId
 * until they are consumed.
 */
object FavoriteChangeBroadcaster {

    /**
     * Keyed by fileId, so only the latest state per file is kept. Recording (7, 1) then (7, 0)
     * leaves {7=0}.
     */
    private val _pendingChanges = MutableStateFlow<Map<Long, Int>>(emptyMap())
    val pendingChanges: StateFlow<Map<Long, Int>> = _pendingChanges.asStateFlow()

    /**
     * Records a favorite change for the given file.
     *
     * @param fileId The upload file ID
     * @param isFavorite The favorite state
     */
    fun recordChange(fileId: Long, isFavorite: Int) {
        // update retries on contention, so concurrent recordChange calls do not overwrite each
        // other's entries.
        _pendingChanges.update { current ->
            current + (fileId to isFavorite)
        }
        Timber.d("FavoriteChangeBroadcaster: recorded fileId=$fileId, isFavorite=$isFavorite (pending=${_pendingChanges.value.size})")
    }

    /**
     * Gets and clears pending changes.
     *
     * @return Map of fileId -> isFavorite that were pending
     */
    fun consumeChanges(): Map<Long, Int> {
        return _pendingChanges.getAndUpdate { emptyMap() }
    }
}
