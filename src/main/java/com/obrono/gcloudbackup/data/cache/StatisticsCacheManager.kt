/*
 * Stores a snapshot of storage-usage statistics (used size, capacity, file count and a
 * per-category breakdown) through the injected preference get and set use cases, keeping the
 * category list as Gson JSON. cacheStatistics writes a snapshot stamped with the current time, and
 * getCachedStatistics reads it back or yields null. needsRefresh judges that stamp against a
 * ten-second window, and getChangedFields diffs fresh values against the cached snapshot.
 */
package com.obrono.gcloudbackup.data.cache

import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.presentation.statistics.model.UsageCategory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

@Singleton
class StatisticsCacheManager @Inject constructor(
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase
) {
    companion object {
        private const val KEY_STATS_TOTAL_USED = "stats_total_used"
        private const val KEY_STATS_TOTAL_CAPACITY = "stats_total_capacity"
        private const val KEY_STATS_TOTAL_FILES = "stats_total_files"
        private const val KEY_STATS_CATEGORIES = "stats_categories"
        private const val KEY_STATS_LAST_UPDATE = "stats_last_update"

        // Cache duration: 10 seconds
        private const val REFRESH_INTERVAL_MS = 10000L
    }

    private val gson = Gson()

    data class CachedStatistics(
        val totalUsed: Long,
        val totalCapacity: Long,
        val totalFiles: Int,
        val categories: List<UsageCategory>,
        val lastUpdateTime: Long
    )

    suspend fun getCachedStatistics(): CachedStatistics? {
        return try {
            // Each key is read once via first() on its flow. The defaults match what clearCache
            // writes, so a cleared cache reads back as those defaults.
            val totalUsed = getPreferenceUseCase(KEY_STATS_TOTAL_USED, 0L).first()
            val totalCapacity = getPreferenceUseCase(KEY_STATS_TOTAL_CAPACITY, 1L).first()
            val totalFiles = getPreferenceUseCase(KEY_STATS_TOTAL_FILES, 0).first()
            val lastUpdateTime = getPreferenceUseCase(KEY_STATS_LAST_UPDATE, 0L).first()
            val categoriesJson = getPreferenceUseCase(KEY_STATS_CATEGORIES, "").first()

            // A missing category list or a zero timestamp means nothing was stored or it was
            // cleared, so no partial snapshot is returned.
            if (categoriesJson.isEmpty() || lastUpdateTime == 0L) return null

            // The TypeToken keeps the List<UsageCategory> element type, which a class literal
            // would lose to erasure, so Gson builds UsageCategory objects.
            val type = object : TypeToken<List<UsageCategory>>() {}.type
            val categories = gson.fromJson<List<UsageCategory>>(categoriesJson, type)

            CachedStatistics(
                totalUsed = totalUsed,
                totalCapacity = totalCapacity,
                totalFiles = totalFiles,
                categories = categories,
                lastUpdateTime = lastUpdateTime
            )
        } catch (e: Exception) {
            // Any exception from reading or parsing, such as malformed JSON, becomes a cache miss
            // instead of propagating.
            null
        }
    }

    suspend fun cacheStatistics(
        totalUsed: Long,
        totalCapacity: Long,
        totalFiles: Int,
        categories: List<UsageCategory>
    ) {
        setPreferenceUseCase(KEY_STATS_TOTAL_USED, totalUsed)
        setPreferenceUseCase(KEY_STATS_TOTAL_CAPACITY, totalCapacity)
        setPreferenceUseCase(KEY_STATS_TOTAL_FILES, totalFiles)
        setPreferenceUseCase(KEY_STATS_CATEGORIES, gson.toJson(categories))
        // The timestamp is taken here rather than passed in, so needsRefresh measures from when
        // the snapshot was stored.
        setPreferenceUseCase(KEY_STATS_LAST_UPDATE, System.currentTimeMillis())
    }

    fun needsRefresh(lastUpdateTime: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        // Example: a snapshot stored 4,000 ms ago gives 4000 >= 10000, which is false; after
        // exactly 10,000 ms it is true. A lastUpdateTime of 0 counts as stale.
        return currentTime - lastUpdateTime >= REFRESH_INTERVAL_MS
    }

    /**
     * Compare new statistics with cached ones and return only changed fields
     */
    fun getChangedFields(
        oldStats: CachedStatistics?,
        newTotalUsed: Long,
        newTotalCapacity: Long,
        newTotalFiles: Int,
        newCategories: List<UsageCategory>
    ): Map<String, Any> {
        // Keys are the field names as strings and values are the new values. An empty map means
        // nothing changed.
        val changedFields = mutableMapOf<String, Any>()

        if (oldStats == null) {
            // No cache - everything changed
            changedFields["totalUsed"] = newTotalUsed
            changedFields["totalCapacity"] = newTotalCapacity
            changedFields["totalFiles"] = newTotalFiles
            changedFields["categories"] = newCategories
            return changedFields
        }

        // Example: a cached totalFiles of 3 and a new value of 4, with all else equal, gives
        // {"totalFiles": 4}.
        if (oldStats.totalUsed != newTotalUsed) {
            changedFields["totalUsed"] = newTotalUsed
        }

        if (oldStats.totalCapacity != newTotalCapacity) {
            changedFields["totalCapacity"] = newTotalCapacity
        }

        if (oldStats.totalFiles != newTotalFiles) {
            changedFields["totalFiles"] = newTotalFiles
        }

        if (categoriesChanged(oldStats.categories, newCategories)) {
            changedFields["categories"] = newCategories
        }

        return changedFields
    }

    private fun categoriesChanged(
        oldCategories: List<UsageCategory>,
        newCategories: List<UsageCategory>
    ): Boolean {
        // Differing lengths count as a change without comparing any elements.
        if (oldCategories.size != newCategories.size) return true

        // The comparison is positional and covers only name, size, count and color, so the same
        // categories in a different order count as changed.
        return oldCategories.zip(newCategories).any { (old, new) ->
            old.name != new.name ||
                    old.size != new.size ||
                    old.count != new.count ||
                    old.color != new.color
        }
    }

    suspend fun clearCache() {
        // Writes the defaults that getCachedStatistics reads with, so the zero timestamp makes it
        // return null afterwards.
        setPreferenceUseCase(KEY_STATS_TOTAL_USED, 0L)
        setPreferenceUseCase(KEY_STATS_TOTAL_CAPACITY, 1L)
        setPreferenceUseCase(KEY_STATS_TOTAL_FILES, 0)
        setPreferenceUseCase(KEY_STATS_CATEGORIES, "")
        setPreferenceUseCase(KEY_STATS_LAST_UPDATE, 0L)
    }
}
