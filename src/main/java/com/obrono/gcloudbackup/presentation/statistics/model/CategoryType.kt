/*
 * Pairs each file category with a display string resource and a parsed color, and builds a
 * UsageCategory from a category plus its byte size and file count.
 */
package com.obrono.gcloudbackup.presentation.statistics.model

import android.graphics.Color
import com.obrono.gcloudbackup.R

/**
 * Enum for main file categories with their display properties
 */
enum class CategoryType(val stringResId: Int, val colorHex: Int) {
    /**
     * Colors are parsed once when the enum loads; a malformed hex string would throw
     * IllegalArgumentException at that point.
     */
    PHOTOS(R.string.category_photos, Color.parseColor("#3B00ED")),
    VIDEOS(R.string.category_videos, Color.parseColor("#9C27B0")),
    CONTACTS(R.string.category_contacts, Color.parseColor("#FF9800")),
    MUSIC(R.string.category_music, Color.parseColor("#D81B60")),
    CALL_LOGS(R.string.category_call_logs, Color.parseColor("#33B1CA")),
    MESSAGES(R.string.category_messages, Color.parseColor("#C0CA33")),
    DOCUMENTS(R.string.category_documents, Color.parseColor("#3381CA")),
    OTHERS(R.string.category_others, Color.parseColor("#E0E0E0"));
    
    companion object {
        /**
         * As an extension inside the companion, callers must import the companion member before
         * calling it on a category.
         */
        fun CategoryType.toUsageCategory(sizeInBytes: Long, count: Int): UsageCategory {
            return UsageCategory(
                name = stringResId,
                color = colorHex,
                size = sizeInBytes,
                count = count
            )
        }
    }
}
