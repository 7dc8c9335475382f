/*
 * Defines the fixed set of data types that can be restored, each pairing a string resource title,
 * a Material icon, an analytics label and the Screen to navigate to. Because the class is sealed,
 * a when over RestoreCategory can be exhaustive without an else branch, and the companion list
 * gives the categories in one fixed order for iteration.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.ContactPage
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Message
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.R

/**
 * All four values are set once in each subclass's constructor call, so a category's title, icon,
 * label and target screen never change at runtime.
 */
sealed class RestoreCategory(
    val titleResId: Int,
    val icon: ImageVector,
    val analyticsLabel: String,
    val destination: Screen
) {
    /**
     * As a data object, Contacts gets a toString of its own name and equality by identity, which
     * keeps logs and comparisons readable.
     */
    data object Contacts : RestoreCategory(
        titleResId = R.string.restore_data_type_contacts,
        icon = Icons.Default.ContactPage,
        analyticsLabel = "Screen Restore - action - Contact",
        destination = Screen.ContactsRestore
    )

    data object CallLogs : RestoreCategory(
        titleResId = R.string.restore_data_type_call_logs,
        icon = Icons.Default.Call,
        analyticsLabel = "Screen Restore - action - Call log",
        destination = Screen.CallLogsRestore
    )

    data object Messages : RestoreCategory(
        titleResId = R.string.restore_data_type_messages,
        icon = Icons.Default.Message,
        analyticsLabel = "Screen Restore - action - Messages",
        destination = Screen.MessagesRestore
    )

    data object Documents : RestoreCategory(
        titleResId = R.string.restore_data_type_documents,
        icon = Icons.Default.Description,
        analyticsLabel = "Screen Restore - action - Documents",
        destination = Screen.DocumentsRestore
    )

    data object Music : RestoreCategory(
        titleResId = R.string.restore_data_type_music,
        icon = Icons.Default.LibraryMusic,
        analyticsLabel = "Screen Restore - action - Music",
        destination = Screen.MusicRestore
    )

    companion object {
        /**
         * Built by hand rather than from the sealed subclasses, so a new category must also be
         * added here to appear in it; order here is Contacts, CallLogs, Messages, Documents,
         * Music.
         */
        val all: List<RestoreCategory> = listOf(
            Contacts,
            CallLogs,
            Messages,
            Documents,
            Music
        )
    }
}
