/*
 * Shows the photos of one person as a date-grouped grid with pull-to-refresh, or a skeleton
 * placeholder while loading. The body reads the screen's state holders and passes their current
 * values into the grid. Every click, long press, header toggle, refresh and selection query goes
 * back to the PersonDetailViewModel. A private indicator draws the refresh spinner from the same
 * UI state that drives the refresh box.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.presentation.ai.components.PersonDetailSkeletonLoader
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PersonDetailUiState
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PersonDetailViewModel
import com.obrono.gcloudbackup.presentation.home.components.PhotoGridWithHeaders
import com.obrono.gcloudbackup.presentation.home.viewmodel.PhotoDateGroup

/**
 * Each State parameter is read through .value here, so a change in the UI state, grouped files or
 * selection recomposes this body.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PersonDetailBody(
    isLoading: Boolean,
    displayPerson: Person?,
    viewModel: PersonDetailViewModel,
    uiState: State<PersonDetailUiState>,
    groupedFiles: State<Map<String, List<PhotoDateGroup>>>,
    isMultiSelectMode: State<Boolean>,
    selectedItemIds: State<Set<Long>>,
    gridState: LazyGridState,
) {
    // While loading, only the skeleton is shown, so pull-to-refresh and the grid are not reachable
    // until loading ends.
    if (isLoading) {
        PersonDetailSkeletonLoader(modifier = Modifier.fillMaxSize())
    } else {
        // The pull state is remembered only inside this branch, so it is discarded and created
        // fresh when loading turns on and off again.
        val pullToRefreshState = rememberPullToRefreshState()
        // The refreshing flag comes from uiState rather than local state, so the spinner keeps
        // showing until the view model clears isRefreshing.
        PullToRefreshBox(
            isRefreshing = uiState.value.isRefreshing,
            onRefresh = viewModel::refresh,
            modifier = Modifier.fillMaxSize(),
            state = pullToRefreshState,
            indicator = {
                PersonDetailRefreshLoader(
                    state = pullToRefreshState,
                    uiState = uiState
                )
            }
        ) {
            // The grid only reports gestures; the view model decides what clicks and selections
            // do, and the selected IDs and mode flow back in as plain values.
            PhotoGridWithHeaders(
                photoGroups = groupedFiles.value,
                onPhotoClick = { photo ->
                    viewModel.onPhotoClick(photo)
                },
                onPhotoLongPress = { photo ->
                    viewModel.onPhotoLongPress(photo)
                },
                onHeaderSelectionChange = { year, monthDay, isAllSelected ->
                    viewModel.onDateGroupToggle(year, monthDay, isAllSelected)
                },
                scrollState = gridState,
                selectedFilter = "All",
                isMultiSelectMode = isMultiSelectMode.value,
                selectedPhotoIds = selectedItemIds.value,
                areAllPhotosSelectedInDateGroup = { year, monthDay ->
                    viewModel.areAllPhotosInDateGroupSelected(year, monthDay)
                },
                areAnyPhotosSelectedInDateGroup = { year, monthDay ->
                    viewModel.areAnyPhotosInDateGroupSelected(year, monthDay)
                },
                headerContent = {
                    PersonDetailHeaderContent(
                        displayPerson = displayPerson,
                        uiState = uiState
                    )
                },
                contentPadding = PaddingValues(start = 4.dp, top = 8.dp, end = 4.dp, bottom = 8.dp),
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

/**
 * Uses the same uiState as the refresh box, so the spinner and the box agree on whether a refresh
 * is running.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PersonDetailRefreshLoader(
    state: PullToRefreshState,
    uiState: State<PersonDetailUiState>
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        // Shows an indeterminate spinner during a refresh and a determinate arc while the user is
        // still pulling.
        if (uiState.value.isRefreshing) {
            // Circular progress while refreshing
            CircularProgressIndicator(
                modifier = Modifier.size(32.dp),
                strokeWidth = 3.dp,
                color = MaterialTheme.colorScheme.primary
            )
        } else {
            // Pull indicator follows the pull distance
            val progress = state.distanceFraction
            // For example, pulling halfway to the trigger distance gives a distanceFraction of 0.5
            // and draws half a ring.
            CircularProgressIndicator(
                progress = { progress },
                modifier = Modifier.size(32.dp),
                strokeWidth = 3.dp,
                color = MaterialTheme.colorScheme.primary
            )
        }
    }
}
