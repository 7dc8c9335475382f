/*
 * Shows a clear-search button only while the query has text; tapping it asks the view model to
 * clear the search.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumsViewModel

@Composable
internal fun AlbumsSearchClearButton(
    viewModel: AlbumsViewModel,
    searchQuery: String
) {
    if (searchQuery.isNotEmpty()) {
        // Keyed on the view model alone, because the lambda captures nothing else; a new view
        // model gets a new lambda.
        val clearSearch = remember(viewModel) {
            {
                viewModel.clearSearch()
            }
        }
        IconButton(onClick = clearSearch) {
        }
    }
}
