/*
 * Draws the top bar for AI search results, with two layouts chosen by isMultiSelectMode. In
 * multi-select mode it shows the locale-formatted selected count and a close action that calls
 * viewModel.disableMultiSelectMode. Otherwise it shows the search query, or a default title when
 * the query is empty, with an optional total-count subtitle and a back button wired to
 * onNavigateBack. Every input arrives as a State holder, and its value is read only inside the
 * slot lambdas.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AISearchResultsUiState
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AISearchResultsViewModel
import com.obrono.gcloudbackup.util.toLocaleString

/**
 * Takes State holders instead of plain values, so each read of .value happens inside the title,
 * navigationIcon or actions lambda where that text or icon is composed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AISearchResultsTopAppBar(
    isMultiSelectMode: State<Boolean>,
    selectedCount: State<Int>,
    uiState: State<AISearchResultsUiState>,
    onNavigateBack: () -> Unit,
    viewModel: AISearchResultsViewModel
) {
    TopAppBar(
        title = {
            if (isMultiSelectMode.value) {
                // The count goes through toLocaleString before it is put into selected_count, so
                // the placeholder gets formatted text rather than a raw Int; the title is cut to
                // one ellipsized line.
                Text(
                    text = stringResource(R.string.selected_count, selectedCount.value.toLocaleString()),
                    style = MaterialTheme.typography.titleLarge,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            } else {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // ifEmpty falls back to the generic results title only when searchQuery is
                    // exactly empty; a blank query of spaces is still shown as is.
                    Text(
                        text = uiState.value.searchQuery.ifEmpty { stringResource(R.string.ai_search_results_title) },
                        style = MaterialTheme.typography.titleLarge,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // The subtitle appears only for a positive totalCount, so a count of zero
                    // shows the title line alone.
                    if (uiState.value.totalCount > 0) {
                        Text(
                            text = stringResource(
                                R.string.ai_search_results_count,
                                uiState.value.totalCount.toLocaleString()
                            ),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        },
        navigationIcon = {
            if (!isMultiSelectMode.value) {
                // The back button exists only outside multi-select mode, so while items are
                // selected the bar offers only the close action.
                IconButton(onClick = onNavigateBack) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(R.string.content_desc_back)
                    )
                }
            }
        },
        actions = {
            if (isMultiSelectMode.value) {
                // Exits multi-select mode through the view model directly rather than through a
                // callback parameter.
                IconButton(onClick = { viewModel.disableMultiSelectMode() }) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close"
                    )
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    )
}
