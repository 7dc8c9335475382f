/*
 * Groups photos by year and then by calendar day for display. The result is a map from a year
 * string to that year's day groups, with the newest day first. Years come from DateTimeHelper,
 * while day keys use Calendar and each group's LocalDateTime uses the system default zone.
 */
package com.obrono.gcloudbackup.util

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.PhotoDateGroup
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stateless, so it can be called from any coroutine.
 */
object PhotoGroupingUtils {
    
    /**
     * Groups PhotoModel items by year, then by day within each year
     */
    suspend fun groupPhotosByDate(photos: List<PhotoModel>): Map<String, List<PhotoDateGroup>> {
        // Grouping runs on Dispatchers.Default. Within a year, groups are sorted by the time of
        // each group's first photo, and photos inside a group keep their input order. Example:
        // photos at 08:00 and 10:00 on one day form one group, dated by whichever comes first in
        // the input.
        return withContext(Dispatchers.Default) {
            // Empty input returns an empty map without any grouping.
            if (photos.isEmpty()) return@withContext emptyMap()
            
            // Mutable map keeps insertion order, so years appear in the order they are first met
            // in the input, not sorted.
            val result = mutableMapOf<String, MutableList<PhotoModel>>()
            
            // First group by year
            photos.forEach { photo ->
                val year = DateTimeHelper.getYearFromTimestamp(photo.modificationDate)
                // Keys are plain year numbers as strings, for example "2023".
                result.getOrPut(year.toString()) { mutableListOf() }.add(photo)
            }
            
            // Then group by day within each year
            return@withContext result.mapValues { (_, yearPhotos) ->
                yearPhotos.groupBy { photo ->
                    // Get calendar for date comparison
                    val calendar = Calendar.getInstance().apply {
                        // Year, zero-based month and day together form the key, so two photos
                        // group together only when they fall on the same local date.
                        timeInMillis = photo.modificationDate
                    }
                    // Use year, month, day as unique key
                    Triple(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                    )
                }.map { (_, dayPhotos) ->
                    PhotoDateGroup(
                        DateTimeHelper.formatDate(dayPhotos.first().modificationDate) ?: "Unknown",
                        dayPhotos.firstOrNull()?.let { photo ->
                            LocalDateTime.ofInstant(
                                Instant.ofEpochMilli(photo.modificationDate),
                                ZoneId.systemDefault()
                            )
                        } ?: LocalDateTime.now(),
                        dayPhotos
                    )
                }.sortedByDescending { it.date }
            }
        }
    }
}
