/*
 * Builds the person detail top app bar from three slot composables: a title, a back icon and an
 * action area. The multi-select mode and selection states are passed through so those slots can
 * read them themselves.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.obrono.gcloudbackup.presentation.ai.viewmodel.PersonDetailViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PersonDetailTopBarContent(
    isMultiSelectMode: State<Boolean>,
    selectedItemIds: State<Set<Long>>,
    onNavigateBack: () -> Unit,
    viewModel: PersonDetailViewModel
) {
    // Back navigation goes only through onNavigateBack, while the action slot gets the view model
    // directly.
    TopAppBar(
        title = { PersonDetailTopBarTitle(isMultiSelectMode, selectedItemIds) },
        navigationIcon = { PersonDetailNavigationIcon(onNavigateBack) },
        actions = { PersonDetailTopBarActions(isMultiSelectMode, viewModel) },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    )
}
