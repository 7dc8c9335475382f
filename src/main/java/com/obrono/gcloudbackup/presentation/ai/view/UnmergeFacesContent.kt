/*
 * Builds the body of the unmerge-faces screen from a callable object whose constructor receives
 * the view model, the UI state and the colors and flags it needs. Each composition reads
 * uiState.value and shows one of three views: a skeleton loader while loading, an error message
 * with a retry button, or a pull-to-refresh face grid. A slide-in notification is drawn on top of
 * whichever view is shown. Its message, visibility, icon and success flag are MutableStates passed
 * in by the caller, so both sides read and write the same values. Retry and pull-to-refresh both
 * call viewModel.loadGroupedFaces.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.presentation.ai.components.PeopleSkeletonLoader
import com.obrono.gcloudbackup.presentation.ai.viewmodel.UnmergeFacesUiState
import com.obrono.gcloudbackup.presentation.ai.viewmodel.UnmergeFacesViewModel
import com.obrono.gcloudbackup.presentation.components.SlideInNotification

/**
 * allSelected and the colors are plain values fixed at construction, so a new instance is needed
 * to show a changed value. The MutableState fields are read on every composition.
 */
internal class UnmergeFacesContent(
    private val viewModel: UnmergeFacesViewModel,
    private val uiState: State<UnmergeFacesUiState>,
    private val accentColor: Long,
    private val gridState: LazyGridState,
    private val isDark: Boolean,
    private val infoBgColor: Long,
    private val infoTextColor: Long,
    private val allSelected: Boolean,
    private val notificationMessage: MutableState<String>,
    private val showNotification: MutableState<Boolean>,
    private val notificationIcon: MutableState<ImageVector>,
    private val notificationIsSuccess: MutableState<Boolean>,
) {
    /**
     * Because this is an operator invoke, callers render it as
     * UnmergeFacesContent(...)(paddingValues). Reading uiState.value here makes the content
     * recompose when the state changes.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            // The order of the branches decides which view wins. isLoading comes first, so the
            // skeleton shows even if an error is also set.
            when {
                uiState.value.isLoading -> PeopleSkeletonLoader(
                    Modifier.fillMaxSize(),
                    12
                )
                // The full-screen error only appears when no primary face is loaded. For example,
                // error="x" with primaryFace=null shows this view, while the same error with a
                // primaryFace set falls through to the grid.
                uiState.value.error != null && uiState.value.primaryFace == null -> {
                    Column(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(32.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = uiState.value.error ?: "",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // Retry calls the same loader as pull-to-refresh, so recovering from an
                        // error and refreshing follow one path.
                        TextButton(onClick = { viewModel.loadGroupedFaces() }) {
                            UnmergeFacesButtonLabel(accentColor = accentColor)
                        }
                    }
                }
                else -> {
                    // The indicator and the box must share one pull state
                    val pullToRefreshState = rememberPullToRefreshState()
                    // isRefreshing is separate from isLoading, so a refresh keeps the grid on
                    // screen while the indicator spins. The grid object is built and then invoked
                    // with this BoxScope as its receiver.
                    PullToRefreshBox(
                        isRefreshing = uiState.value.isRefreshing,
                        onRefresh = viewModel::loadGroupedFaces,
                        modifier = Modifier.fillMaxSize(),
                        state = pullToRefreshState,
                        indicator = {
                            UnmergeFacesIndicator(
                                state = pullToRefreshState,
                                accentColor = accentColor,
                                uiState = uiState
                            )
                        },
                        content = {
                            UnmergeFacesGridContent(
                                gridState = gridState,
                                uiState = uiState,
                                isDark = isDark,
                                accentColor = accentColor,
                                infoBgColor = infoBgColor,
                                infoTextColor = infoTextColor,
                                allSelected = allSelected,
                                viewModel = viewModel
                            )(this)
                        }
                    )
                }
            }

            // This is declared after the when inside the same Box, so it draws above whichever
            // branch ran and is pinned to the bottom center. Dismissing writes false into the
            // caller's shared showNotification state.
            SlideInNotification(
                message = notificationMessage.value,
                isVisible = showNotification.value,
                onDismiss = { showNotification.value = false },
                icon = notificationIcon.value,
                isSuccess = notificationIsSuccess.value,
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    }
}
