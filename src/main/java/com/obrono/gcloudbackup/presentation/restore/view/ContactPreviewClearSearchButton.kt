/*
 * Shows a clear button for the contact preview search only while the shared query holds text, and
 * empties that query on tap.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

@Composable
fun ContactPreviewClearSearchButton(searchQuery: MutableState<String>) {
    // Reading value during composition subscribes this composable to the state, so the button
    // vanishes on recomposition as soon as the query becomes empty.
    if (searchQuery.value.isNotEmpty()) {
        IconButton(onClick = { searchQuery.value = "" }) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = stringResource(R.string.contact_clear_search_action)
            )
        }
    }
}
