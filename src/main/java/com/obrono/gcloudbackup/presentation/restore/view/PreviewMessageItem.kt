package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.obrono.gcloudbackup.presentation.restore.model.PreviewMessage
import kotlin.jvm.functions.Function4

class PreviewMessageItem(private val items: List<Any?>) :
    Function4<LazyItemScope, Int, Composer?, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer?, changed: Int) {
        // Throws ClassCastException if an entry is null or not a PreviewMessage.
        val item = items[index] as PreviewMessage
        MessageBubble(item)
    }
}
