package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile

/**
 * Filter AI media files by [filter]:
 * - ALL: return all files
 * - IMAGES: only files where type != 2
 * - VIDEOS: only files where type == 2
 */
internal fun filterAIMediaFiles(files: List<AIMediaFile>, filter: AISearchFilter): List<AIMediaFile> =
    when (filter) {
        AISearchFilter.ALL -> files
        // Any type other than 2 counts as an image, so unrecognised types appear under IMAGES.
        AISearchFilter.IMAGES -> files.filter { it.type != 2 }
        AISearchFilter.VIDEOS -> files.filter { it.type == 2 }
    }
