/*
 * Lays out the body of a call-log restore preview as a composable function object, switching on
 * the view model's load state to show progress, empty, no-match, list or error views. The caller
 * supplies the filtered logs, search query and filter, while selection, detail and retry actions
 * go back to the view model through remembered callbacks. Only after a successful load with at
 * least one log are the bottom restore section and an optional ad banner stacked under the main
 * area.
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
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.presentation.components.StyledBottomBanner
import com.obrono.gcloudbackup.presentation.restore.model.CallLogPreviewLoadState
import com.obrono.gcloudbackup.presentation.restore.model.PreviewCallLog
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogPreviewUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogPreviewViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil

class CallLogPreviewScreenContent(
    private val filteredCallLogs: List<PreviewCallLog>,
    private val uiState: State<CallLogPreviewUiState>,
    private val viewModel: CallLogPreviewViewModel,
    private val searchQuery: MutableState<String>,
    private val selectedFilter: MutableState<CallLogFilter>,
    private val context: Context,
    private val callLogPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val interstitialAdUtil: InterstitialAdUtil,
    private val fileId: Long
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(padding: PaddingValues) {
        // Applies the padding handed in by the caller, then stacks the status area above the
        // bottom section.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives this box all height the bottom section and banner leave free, so
            // those keep their natural height at the bottom.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // The Idle state draws nothing, leaving the box empty.
                when (val loadState = uiState.value.loadState) {
                    is CallLogPreviewLoadState.Idle -> {
                    }

                    is CallLogPreviewLoadState.Downloading -> {
                        // The download step passes a progress value to the loading view.
                        LoadingView(
                            message = stringResource(R.string.calllog_preview_downloading),
                            progress = loadState.progress
                        )
                    }

                    is CallLogPreviewLoadState.Parsing -> {
                        // The parse step reports current of total, so progress can read as counts,
                        // for example 40 of 200.
                        LoadingView(
                            message = stringResource(R.string.calllog_preview_parsing),
                            current = loadState.current,
                            total = loadState.total
                        )
                    }

                    is CallLogPreviewLoadState.Success -> {
                        // Branch order decides the message. An empty backup wins first, then a
                        // search with no matches, then a filter with no matches. With callLogs
                        // holding 5 entries, query "abc", a non-ALL filter and an empty filtered
                        // list, the search message is shown.
                        when {
                            uiState.value.callLogs.isEmpty() -> {
                                EmptyStateView()
                            }

                            filteredCallLogs.isEmpty() && searchQuery.value.isNotEmpty() -> {
                                CallLogNoSearchResultsView(searchQuery = searchQuery.value)
                            }

                            filteredCallLogs.isEmpty() && selectedFilter.value != CallLogFilter.ALL -> {
                                CallLogNoFilterResultsView(filter = selectedFilter.value)
                            }

                            else -> {
                                // Receives both the filtered list and the full list from the
                                // state.
                                CallLogListView(
                                    filteredLogs = filteredCallLogs,
                                    callLogs = uiState.value.callLogs,
                                    fileInfo = formatFileInfo(
                                        uiState.value.fileName,
                                        uiState.value.fileSize
                                    ),
                                    searchQuery = searchQuery.value,
                                    isSelectionMode = uiState.value.isSelectionMode,
                                    selectedIndices = uiState.value.selectedCallLogIndices,
                                    // Enters selection mode if needed, then selects the item
                                    onToggleSelectionMode = remember(uiState, viewModel) {
                                        {
                                            // Reads the mode at click time through the State
                                            // holder, so the remembered lambda sees the current
                                            // value. It turns selection mode on before toggling
                                            // the item only when the mode is off.
                                            if (!uiState.value.isSelectionMode) {
                                                viewModel.toggleSelectionMode()
                                            }
                                            viewModel.toggleCallLogSelection(it)
                                        }
                                    },
                                    onOpenDetail = remember(viewModel) { { viewModel.setSelectedCallLog(it) } },
                                    onToggleSelection = remember(viewModel) {
                                        {
                                            // Toggles the item without changing selection mode.
                                            viewModel.toggleCallLogSelection(it)
                                        }
                                    }
                                )
                            }
                        }
                    }

                    is CallLogPreviewLoadState.Error -> {
                        // Shows the load error text, and retry delegates to the view model.
                        ErrorView(
                            message = loadState.message,
                            onRetry = remember(viewModel) {
                                {
                                    viewModel.retryLoad()
                                }
                            }
                        )
                    }
                }
            }

            // The bottom section appears only when loading succeeded with a non-empty list.
            // No-match results still show it, but an empty backup does not.
            if (uiState.value.loadState is CallLogPreviewLoadState.Success && uiState.value.callLogs.isNotEmpty()) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    CallLogPreviewBottomSection(
                        filteredCallLogs = filteredCallLogs,
                        context = context,
                        callLogPermissionLauncher = callLogPermissionLauncher,
                        interstitialAdUtil = interstitialAdUtil,
                        viewModel = viewModel,
                        fileId = fileId,
                        uiState = uiState,
                        selectedFilter = selectedFilter
                    )
                }
                // collectAsStateWithLifecycle pauses collection while the lifecycle is below
                // STARTED. The banner sits inside the success branch, so it never shows while
                // loading or after an error.
                val showAds by AdsConfig.shouldShowAdsFlow.collectAsStateWithLifecycle()
                if (showAds) {
                    StyledBottomBanner(
                        modifier = Modifier.fillMaxWidth()
                    )
                }

            }
        }
    }
}
