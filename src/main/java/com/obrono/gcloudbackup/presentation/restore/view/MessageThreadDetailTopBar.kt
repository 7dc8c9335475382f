/*
 * Top app bar for one message thread: its title shows the thread's name and message count, and its
 * navigation icon goes back. MessageThreadDetailTopBar is a composable function object that holds
 * the thread and NavController. Invoking it builds a TopAppBar whose title slot calls
 * MessageThreadTitle and whose navigation slot calls MessageThreadNavIcon. Its colours come from
 * the current MaterialTheme's surface and onSurface.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.obrono.gcloudbackup.R
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.obrono.gcloudbackup.presentation.restore.model.MessageThread

internal class MessageThreadDetailTopBar(
        private val thread: MessageThread,
        private val navController: NavController,
) : @Composable () -> Unit {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override operator fun invoke() {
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

/** Name (or address) of the thread and its message count. */
@Composable
internal fun MessageThreadTitle(thread: MessageThread) {
    Column {
        // A blank displayName (empty or only whitespace) falls back to the address, and long text
        // is cut to one line with an ellipsis.
        Text(
            text = thread.displayName.ifBlank { thread.address },
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleMedium
        )
        // messageCount is passed twice: first to choose the plural form, then as the format
        // argument. In English, 1 picks the singular form and 5 the plural.
        Text(
            text = pluralStringResource(R.plurals.message_thread_message_count, thread.messageCount, thread.messageCount),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

@Composable
internal fun MessageThreadNavIcon(navController: NavController) {
    // popBackStack leaves this screen by removing the current destination from the NavController's
    // back stack.
    IconButton(onClick = { navController.popBackStack() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
    }
}
