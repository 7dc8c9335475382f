/*
 * Refreshes the view model's sorted photo caches from a new file list. It either merges in only
 * the newly added photos or hands the whole list to buildCacheInBackground. If the list's hash
 * matches lastDatabaseVersion, it returns early and changes nothing. Both update paths then store
 * the new hash, stamp cacheVersion and clear snapshotCache.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.application.common.toBoolean
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import timber.log.Timber

internal suspend fun HomeTabViewModel.applyIncrementalCacheUpdate(newFiles: List<PhotoModel>) {
    val startTime = System.currentTimeMillis()
    // Fast path: Check if data actually changed using hash
    val newHash = newFiles.hashCode()
    if (newHash == lastDatabaseVersion) {
        Timber.d("HomeTabViewModel: Cache is up-to-date (hash match)")
        return
    }

    // Detect what changed by comparing IDs
    val oldIds = cachedSortedAllPhotos!!.map { it.id }.toSet()
    val newIds = newFiles.map { it.id }.toSet()
    val addedIds = newIds - oldIds
    val oldItems = cachedSortedAllPhotos!!.toSet()

    // Merges only when every old ID is still present, at least one ID is new, and every other item
    // equals its cached copy. For example, old {1,2} and new {1,2,3} with 1 and 2 unchanged merges
    // just 3. A removed ID, or a changed field such as a favorite flag on photo 1, falls to a full
    // rebuild.
    if (addedIds.isNotEmpty() && newIds.containsAll(oldIds) && newIds.size > oldIds.size &&
        newFiles.all { it.id in addedIds || it in oldItems }
    ) {
        // Incremental addition: Merge new items into existing cache
        Timber.d("HomeTabViewModel: Detected ${addedIds.size} new additions, merging incrementally")
        // New items are sorted newest first before mergeSorted combines them with the existing
        // cache.
        val newItems = newFiles
            .filter { it.id in addedIds }
            .sortedWith(CacheDateComparator())
        // Merge into existing cache
        cachedSortedAllPhotos = mergeSorted(cachedSortedAllPhotos!!, newItems)
        // Update other caches incrementally
        val newFavorites = newItems.filter { it.isFavorite.toBoolean() }
        val newImages = newItems.filter { !it.isVideo }
        val newVideos = newItems.filter { it.isVideo }
        // The empty-list fallback lets a category cache that was never built start with just its
        // new items.
        cachedSortedFavorites = mergeSorted(cachedSortedFavorites ?: emptyList(), newFavorites)
        cachedSortedImages = mergeSorted(cachedSortedImages ?: emptyList(), newImages)
        cachedSortedVideos = mergeSorted(cachedSortedVideos ?: emptyList(), newVideos)
        val mergeTime = System.currentTimeMillis() - startTime
        Timber.d("HomeTabViewModel: Incremental cache update completed in ${mergeTime}ms")
    } else {
        // Deletions or modifications detected: rebuild required
        Timber.d("HomeTabViewModel: Detected deletions or modifications, rebuilding cache")
        buildCacheInBackground(newFiles)
    }
    // Update version tracking
    lastDatabaseVersion = newHash
    // cacheVersion holds wall-clock time, so it changes on every update that passes the hash
    // check.
    cacheVersion = System.currentTimeMillis()
    // Clear snapshot cache
    snapshotCache.evictAll()
    Timber.d("HomeTabViewModel: Cleared snapshot cache after data update")
}
