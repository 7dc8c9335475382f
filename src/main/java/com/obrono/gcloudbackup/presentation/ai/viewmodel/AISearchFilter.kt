/*
 * Enumerates three media filter choices, each tied to a string resource used as its label.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.R

/**
 * Media filter options for search
 */
enum class AISearchFilter(val labelRes: Int) {
    ALL(R.string.filter_all),
    IMAGES(R.string.filter_images),
    VIDEOS(R.string.filter_videos)
}
