/*
 * Returns true when the AI media file list holds at least one entry.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile

internal class AISearchNonEmptyCheck {
    suspend operator fun invoke(list: List<AIMediaFile>): Boolean = list.isNotEmpty()
}
