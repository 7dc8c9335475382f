/*
 * Builds the person detail body inside the scaffold padding: a crossfading PersonDetailBody keyed
 * on the initial load, a notification sliding in at the top, and the delete countdown and download
 * banners at the bottom. All state comes from State and MutableState holders passed to the
 * constructor, so reading their values during composition recomposes this content when they
 * change. Banner callbacks go to the view model, while dismissing the notification writes directly
 * to its shared flag.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PersonDetailUiState
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PersonDetailViewModel
import com.obrono.gcloudbackup.presentation.components.AnimatedDeleteCountdownBanner
import com.obrono.gcloudbackup.presentation.components.SlideInNotification
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.components.DownloadProgressBanner
import com.obrono.gcloudbackup.presentation.home.viewmodel.PhotoDateGroup
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation

internal class PersonDetailScreenContent(
    private val viewModel: PersonDetailViewModel,
    private val uiState: State<PersonDetailUiState>,
    private val gridState: LazyGridState,
    private val groupedFiles: State<Map<String, List<PhotoDateGroup>>>,
    private val isMultiSelectMode: State<Boolean>,
    private val selectedItemIds: State<Set<Long>>,
    private val displayPerson: Person?,
    private val notificationMessage: MutableState<String>,
    private val showNotification: MutableState<Boolean>,
    private val notificationIcon: MutableState<ImageVector?>,
    private val notificationIsSuccess: MutableState<Boolean>,
    private val pendingDeleteOperation: State<PendingDeleteOperation?>,
    private val downloadBannerState: State<DownloadBannerState>
) {

    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Only a load with no files yet counts as initial loading. A refresh with files
            // already shown stays false, so the grid is not swapped out; for example, isLoading
            // true with 3 files gives false.
            val isInitialLoading = uiState.value.isLoading && uiState.value.files.isEmpty()

            // The lambda's loading value is passed down rather than isInitialLoading, so each
            // crossfading child renders its own state during the 300 ms transition.
            Crossfade(
                targetState = isInitialLoading,
                animationSpec = tween(300),
                label = "person_detail_loading"
            ) { loading ->
                PersonDetailBody(
                    isLoading = loading,
                    viewModel = viewModel,
                    uiState = uiState,
                    gridState = gridState,
                    groupedFiles = groupedFiles,
                    isMultiSelectMode = isMultiSelectMode,
                    selectedItemIds = selectedItemIds,
                    displayPerson = displayPerson
                )
            }

            // Dismissing only clears the visibility flag. The message, icon and success flag keep
            // whatever values the caller last set.
            SlideInNotification(
                message = notificationMessage.value,
                isVisible = showNotification.value,
                onDismiss = { showNotification.value = false },
                icon = notificationIcon.value,
                isSuccess = notificationIsSuccess.value,
                modifier = Modifier.align(Alignment.TopCenter)
            )

            AnimatedDeleteCountdownBanner(
                pendingOperation = pendingDeleteOperation.value,
                onCancel = { viewModel.cancelPendingDelete() },
                modifier = Modifier.align(Alignment.BottomCenter)
            )

            // This banner has the same bottom alignment as the countdown banner and is declared
            // after it in the Box, so it is drawn on top when both are visible.
            DownloadProgressBanner(
                state = downloadBannerState.value,
                onDismiss = { viewModel.hideDownloadBanner() },
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    }
}
