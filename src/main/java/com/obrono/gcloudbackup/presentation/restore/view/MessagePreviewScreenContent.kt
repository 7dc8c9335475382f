/*
 * Renders the body of the message preview screen as a function object that the scaffold invokes
 * with its inner padding. On each composition it reads the load state from the ui state holder and
 * picks one view: nothing when idle, a progress view while downloading or parsing, an error view
 * whose retry calls the view model, and on success an empty view, a no-results view or the thread
 * list. Thread clicks, long presses and selection toggles are routed to the view model, and a
 * click also navigates to the thread detail screen. Under the content, only for a successful load
 * with threads, it places the restore button, fed the same view model and state holder, and an ad
 * banner that follows the ads flow. The filtered list is a plain value fixed at construction, so
 * it only changes when a new instance is created.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.presentation.components.StyledBottomBanner
import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.presentation.restore.model.MessagePreviewLoadState
import com.obrono.gcloudbackup.presentation.restore.model.MessageThread
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagePreviewUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagePreviewViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil

/**
 * Content of the message preview's scaffold: the load states, the (filtered) thread list and,
 * once threads have loaded, the restore bar with the ad banner. It holds state holders, so every
 * read in invoke sees the current state.
 */
internal class MessagePreviewScreenContent(
    private val filteredThreads: List<MessageThread>,
    private val viewModel: MessagePreviewViewModel,
    private val navController: NavController,
    private val uiStateDelegate: State<MessagePreviewUiState>,
    private val searchQueryDelegate: MutableState<String>,
    private val context: Context,
    private val smsPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val interstitialAdUtil: InterstitialAdUtil,
    private val fileId: Long
) : @Composable (PaddingValues) -> Unit {

    /**
     * The search query and ui state are read through their holders here, so a change to either
     * recomposes this body, while filteredThreads keeps the value this instance was built with.
     */
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Weight 1f leaves the bottom bar its own height below the content.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // Binding the state lets each branch read its own fields: progress for
                // Downloading, current and total for Parsing, and message for Error; Idle draws
                // nothing inside the box.
                when (val loadState = uiStateDelegate.value.loadState) {
                    is MessagePreviewLoadState.Idle -> Unit
                    is MessagePreviewLoadState.Downloading -> LoadingView(
                        message = stringResource(R.string.message_preview_downloading),
                        progress = loadState.progress
                    )
                    is MessagePreviewLoadState.Parsing -> LoadingView(
                        message = stringResource(R.string.message_preview_parsing),
                        current = loadState.current,
                        total = loadState.total
                    )
                    is MessagePreviewLoadState.Success -> {
                        // No threads at all shows the empty state even when a query is typed.
                        if (uiStateDelegate.value.messageThreads.isEmpty()) {
                            EmptyStateView()
                        } else if (filteredThreads.isEmpty() && searchQueryDelegate.value.isNotEmpty()) {
                            // Reached only when the source has threads, none pass the filter and
                            // the query is non-empty; an empty filtered list with an empty query
                            // falls through to the list view.
                            MessageNoSearchResultsView(searchQueryDelegate.value)
                        } else {
                            // The thread is stored in the view model before navigating, so the
                            // detail screen finds it there.
                            val onThreadClick = remember(viewModel, navController) {
                                { thread: MessageThread ->
                                    viewModel.selectThread(thread)
                                    navController.navigate(Screen.MessageThreadDetail)
                                }
                            }
                            // Keyed on the holder rather than its value, so the lambda survives
                            // state changes and reads isSelectionMode only at the moment of the
                            // press.
                            val onThreadLongPress = remember(uiStateDelegate, viewModel) {
                                { index: Int -> selectThreadFromLongPress(viewModel, uiStateDelegate, index) }
                            }
                            val onToggleSelection = remember(viewModel) {
                                { index: Int -> viewModel.toggleThreadSelection(index) }
                            }
                            // Gets both the filtered list to draw and the full thread list, with
                            // the selection passed as indices taken from the ui state.
                            MessageListView(
                                filteredThreads = filteredThreads,
                                messageThreads = uiStateDelegate.value.messageThreads,
                                fileInfo = formatFileInfo(uiStateDelegate.value.fileName, uiStateDelegate.value.fileSize),
                                searchQuery = searchQueryDelegate.value,
                                isSelectionMode = uiStateDelegate.value.isSelectionMode,
                                selectedThreadIndices = uiStateDelegate.value.selectedThreadIndices,
                                onThreadClick = onThreadClick,
                                onThreadLongPress = onThreadLongPress,
                                onToggleSelection = onToggleSelection
                            )
                        }
                    }
                    is MessagePreviewLoadState.Error -> ErrorView(
                        message = loadState.message,
                        onRetry = remember(viewModel) { { viewModel.retryLoad() } }
                    )
                }
            }
            // The bottom bar and banner are only shown once threads have loaded.
            if (uiStateDelegate.value.loadState is MessagePreviewLoadState.Success &&
                uiStateDelegate.value.messageThreads.isNotEmpty()
            ) {
                Surface(modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.background) {
                    // The restore button is built as an object and invoked at once by the trailing
                    // parentheses; it gets the state holder rather than a snapshot, so it reads
                    // the current state.
                    MessagePreviewRestoreButton(
                        viewModel = viewModel,
                        context = context,
                        smsPermissionLauncher = smsPermissionLauncher,
                        interstitialAdUtil = interstitialAdUtil,
                        fileId = fileId,
                        uiState = uiStateDelegate
                    )()
                }
                // Collected only while this branch is composed, and with the default lifecycle
                // bound, collection pauses when the screen drops below started.
                val showAds by AdsConfig.shouldShowAdsFlow.collectAsStateWithLifecycle()
                if (showAds) {
                    StyledBottomBanner(Modifier.fillMaxWidth())
                }
            }
        }
    }

    private companion object {
        /** A long press enters selection mode first, then toggles the pressed thread. */
        fun selectThreadFromLongPress(
            viewModel: MessagePreviewViewModel,
            uiState: State<MessagePreviewUiState>,
            index: Int
        ) {
            // The check reads the state before any toggle, so for index 3 with selection mode off
            // the calls are toggleSelectionMode and then toggleThreadSelection(3); with it on,
            // only toggleThreadSelection(3) runs, which may unselect that thread.
            if (!uiState.value.isSelectionMode) {
                viewModel.toggleSelectionMode()
            }
            viewModel.toggleThreadSelection(index)
        }
    }
}
