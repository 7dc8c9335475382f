/*
 * Draws one lazy-list row by index: the entry at that index is cast to PreviewMessage and shown
 * with MessageBubble.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obrono.gcloudbackup.presentation.restore.model.PreviewMessage

/** One message of a thread's list. */
internal class PreviewMessageItem(private val items: List<Any?>) :
    @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws for null or for any entry that is not a PreviewMessage.
        val item = items[index] as PreviewMessage
        MessageBubble(item)
    }
}
