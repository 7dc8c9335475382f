package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A function object taking both holders, so the message and the icon are always cleared as a pair.
 */
internal class AISearchResultsClearNotification (
    private val notificationMessage: MutableState<String?>,
    private val notificationIcon: MutableState<ImageVector?>
): () -> Unit {
    override fun invoke() {
        notificationMessage.value = null
        notificationIcon.value = null
    }
}
