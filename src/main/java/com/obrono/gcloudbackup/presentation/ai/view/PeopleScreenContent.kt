/*
 * Builds the bottom column of the people screen: an optional ad block framed by dividers, then the
 * action bar. It reads shouldShowAds and uiState during composition, so changes to those states
 * recompose it. Combine, hide and unhide clicks only set the caller's dialog flags to true, and
 * nothing here sets them back to false. Edit, unmerge and delete clicks go straight to the view
 * model.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.presentation.ai.components.PeopleActionBar
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PeopleUiState
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PeopleViewModel
import com.obrono.gcloudbackup.presentation.components.BannerAdComposable

/**
 * Convenience function-like class for the column content that contains the ad and action bar.
 */
internal class PeopleScreenContent(
    private val viewModel: PeopleViewModel,
    private val shouldShowAds: State<Boolean>,
    private val uiState: State<PeopleUiState>,
    private val showCombineDialog: MutableState<Boolean>,
    private val showHideDialog: MutableState<Boolean>,
    private val showUnhideDialog: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When ads are off, both dividers, the banner and the 30 dp spacer are all skipped, so
            // the action bar becomes the column's first child.
            if (shouldShowAds.value) {
                // Both dividers use the same style: 1 dp thick, in onSurface at 12% alpha, so they
                // follow the theme's light or dark colours.
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
                )
                BannerAdComposable(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                )
                // Adds 30 dp of fixed space below the banner's own 4 dp vertical padding before
                // the closing divider.
                Spacer(modifier = Modifier.height(30.dp))
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
                )
            }
            // selectionCount is the size of selectedPersonIds, so three selected people give 3.
            // isUnmergeEnabled() is called during composition and is only checked again when this
            // composable recomposes. navigationBarsPadding keeps the bar clear of the system
            // navigation bar.
            PeopleActionBar(
                isSelectionMode = uiState.value.isSelectionMode,
                selectionCount = uiState.value.selectedPersonIds.size,
                onEditClick = { viewModel.editSelectedPerson() },
                onUnmergeClick = { viewModel.onUnmergeClick() },
                onCombineClick = { showCombineDialog.value = true },
                onHideClick = { showHideDialog.value = true },
                onUnhideClick = { showUnhideDialog.value = true },
                onDeleteClick = { viewModel.onDeleteClicked() },
                isUnmergeEnabled = viewModel.isUnmergeEnabled(),
                hideActionState = uiState.value.hideActionState,
                modifier = Modifier.navigationBarsPadding()
            )
        }
    }
}
