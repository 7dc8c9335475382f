/*
 * Draws the body of the contact preview screen. A weighted area switches on the load state held in
 * uiState: download progress, parse progress, the contact list, an empty-backup view, a
 * no-search-results view, or an error with retry. Once a load succeeds with at least one contact,
 * a restore bar and an optional ad banner appear below that area. The caller supplies the filtered
 * list ready-made, and selection, selection-mode and retry actions go back to the view model.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.presentation.components.StyledBottomBanner
import com.obrono.gcloudbackup.presentation.restore.model.ContactPreviewLoadState
import com.obrono.gcloudbackup.presentation.restore.model.PreviewContact
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil

/**
 * uiState and searchQuery are held as State objects and read through .value inside invoke, so the
 * composable sees their current values when it runs, whereas filteredContacts and the other plain
 * values stay as captured when this instance was built.
 */
internal class ContactPreviewScreenContent(
    private val filteredContacts: List<PreviewContact>,
    private val fileName: String,
    private val fileSize: Long,
    private val navController: NavController,
    private val viewModel: ContactPreviewViewModel,
    private val uiState: State<ContactPreviewUiState>,
    private val searchQuery: MutableState<String>,
    private val context: Context,
    private val contactsPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    private val interstitialAdUtil: InterstitialAdUtil,
    private val fileId: Long
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // A weight of 1 gives this box all the column height left after the bottom bar, which
            // keeps the restore bar and banner pinned under the content.
            Box(modifier = Modifier.weight(1.0f)) {
                // The Idle state draws nothing, so the area stays blank until downloading starts.
                when (val loadState = uiState.value.loadState) {
                    is ContactPreviewLoadState.Idle -> Unit
                    is ContactPreviewLoadState.Downloading -> {
                        LoadingView(
                            stringResource(R.string.contact_preview_downloading),
                            loadState.progress
                        )
                    }
                    is ContactPreviewLoadState.Parsing -> {
                        LoadingView(
                            stringResource(R.string.contact_preview_parsing),
                            current = loadState.current,
                            total = loadState.total
                        )
                    }
                    is ContactPreviewLoadState.Success -> {
                        // The empty check uses the full contact list rather than the filtered one,
                        // so a backup with no contacts shows the empty view whatever the search
                        // text is.
                        if (uiState.value.contacts.isEmpty()) {
                            EmptyContactsView()
                        } else if (filteredContacts.isNotEmpty()
                            || searchQuery.value.length <= 0
                        ) {
                            val contacts = uiState.value.contacts
                            val text = searchQuery.value
                            val isSelectionMode = uiState.value.isSelectionMode
                            val selectedContactIndices = uiState.value.selectedContactIndices
                            // Both the filtered list and the full list are passed, together with
                            // the selected indices, and the selection callback forwards the index
                            // it receives straight to the view model.
                            ContactListView(
                                filteredContacts,
                                contacts,
                                fileName,
                                fileSize,
                                navController,
                                text,
                                isSelectionMode,
                                selectedContactIndices,
                                { index: Int -> viewModel.toggleContactSelection(index) },
                                { viewModel.toggleSelectionMode() }
                            )
                        } else {
                            NoSearchResultsView(searchQuery.value)
                        }
                    }
                    is ContactPreviewLoadState.Error -> {
                        val message = loadState.message
                        // Retry is left to the view model, which is expected to move the load
                        // state back through the earlier branches.
                        ErrorView(message, { viewModel.retryLoad() })
                    }
                }
            }
            // Restore bar and ad banner only appear once contacts have been loaded
            if (uiState.value.loadState is ContactPreviewLoadState.Success
                && uiState.value.contacts.isNotEmpty()
            ) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.background,
                    shadowElevation = 0.dp
                ) {
                    // RestoreButton is built and invoked at once, and it is given the uiState
                    // State itself rather than a snapshot of its value.
                    RestoreButton(
                        context,
                        contactsPermissionLauncher,
                        interstitialAdUtil,
                        viewModel,
                        fileId,
                        uiState
                    )()
                }
                // collectAsStateWithLifecycle only collects while the lifecycle is at least
                // STARTED, and the banner appears or disappears as the flow emits.
                val shouldShowAds by AdsConfig.shouldShowAdsFlow.collectAsStateWithLifecycle()
                if (shouldShowAds) {
                    StyledBottomBanner(Modifier.fillMaxWidth())
                }
            }
        }
    }
}
