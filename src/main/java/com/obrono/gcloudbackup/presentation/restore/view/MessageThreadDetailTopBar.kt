package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composer
import androidx.navigation.NavController
import com.obrono.gcloudbackup.presentation.restore.model.MessageThread
import kotlin.jvm.functions.Function2

/**
 * Top bar for one message thread. The title and back icon always use the thread and navController
 * given at construction.
 */
private class MessageThreadDetailTopBar(
        private val thread: MessageThread,
        private val navController: NavController,
) : Function2<Composer?, Int, Unit> {

    override operator fun invoke(`$composer`: Composer?, `$changed`: Int) {
        // The surface and onSurface pair keeps the title readable against the bar in whichever
        // color scheme is active.
        TopAppBar(
                title = { MessageThreadTitle(thread) },
                navigationIcon = { MessageThreadNavIcon(navController) },
                colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        titleContentColor = MaterialTheme.colorScheme.onSurface,
                ),
        )
    }
}
