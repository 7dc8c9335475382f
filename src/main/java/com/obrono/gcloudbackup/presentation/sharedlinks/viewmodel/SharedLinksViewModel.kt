/*
 * Shows a user's shared links by watching a local store of shared items and of recently opened
 * items, and keeps that store current through a remote sync. The init block starts the local
 * observers before the sync, so whatever the sync writes reaches the UI through the observers. The
 * sync code sets Empty or Error only when nothing is stored locally. The `_isSyncing` flag links
 * the sync to the shared-items observer, so a list already on screen is not swapped for Empty
 * while a sync runs. Deactivation calls the server, then deletes the item locally and resyncs, and
 * posts its outcome as a value the UI clears afterwards.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.OpenedSharedItemEntity
import com.obrono.gcloudbackup.domain.model.SharedItemType
import com.obrono.gcloudbackup.domain.usecase.sharelink.DeactivateSharedItemUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.DeleteShareLinkLocallyUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.HasLocalShareLinksDataUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.ObserveOpenedSharedItemsUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.ObserveUserSharedItemsUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.RefreshOpenedItemsUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.RemoveOpenedSharedItemUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.SyncShareLinksUseCase
import com.obrono.gcloudbackup.presentation.sharedlinks.model.SharedLinksUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class SharedLinksViewModel @Inject constructor(
    private val observeUserSharedItemsUseCase: ObserveUserSharedItemsUseCase,
    private val hasLocalShareLinksDataUseCase: HasLocalShareLinksDataUseCase,
    private val syncShareLinksUseCase: SyncShareLinksUseCase,
    private val deactivateSharedItemUseCase: DeactivateSharedItemUseCase,
    private val deleteShareLinkLocallyUseCase: DeleteShareLinkLocallyUseCase,
    private val observeOpenedSharedItemsUseCase: ObserveOpenedSharedItemsUseCase,
    private val removeOpenedSharedItemUseCase: RemoveOpenedSharedItemUseCase,
    private val refreshOpenedItemsUseCase: RefreshOpenedItemsUseCase,
) : ViewModel() {
    /**
     * Starts as Loading. The observer never leaves Loading on an empty list, so with no local data
     * only the sync result moves the screen to Empty or Error.
     */
    private val _uiState = MutableStateFlow<SharedLinksUiState>(SharedLinksUiState.Loading)
    val uiState: StateFlow<SharedLinksUiState> = _uiState.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    /**
     * Set only around the syncFromApi calls in initializeData and refresh, and read by
     * observeLocalSharedItems. The sync that deactivateLink starts does not set it.
     */
    private val _isSyncing = MutableStateFlow(false)

    /**
     * Null means no outcome is waiting. StateFlow skips a value equal to the current one, so a
     * second Success is not emitted until clearDeactivateResult resets this to null.
     */
    private val _deactivateResult = MutableStateFlow<DeactivateResult?>(null)
    val deactivateResult: StateFlow<DeactivateResult?> = _deactivateResult.asStateFlow()

    /** Recently opened links */
    private val _openedLinksState = MutableStateFlow<List<OpenedSharedItemEntity>>(emptyList())
    val openedLinksState: StateFlow<List<OpenedSharedItemEntity>> = _openedLinksState.asStateFlow()

    /** Whether there are any opened links */
    private val _hasOpenedLinks = MutableStateFlow(false)
    val hasOpenedLinks: StateFlow<Boolean> = _hasOpenedLinks.asStateFlow()

    sealed class DeactivateResult {
        data object Success : DeactivateResult()

        data class Error(
            val message: String,
        ) : DeactivateResult()
    }

    /**
     * Order matters: the observer starts first so it is collecting when the sync fills the local
     * store. Each call launches its own coroutine in viewModelScope, so none of them blocks the
     * others.
     */
    init {
        // Start observing local database first
        observeLocalSharedItems()
        // Sync from API to populate/refresh local data
        initializeData()
        // Observe and refresh opened/recently accessed shared items
        observeOpenedShareLinks()
        observeOpenedLinksCount()
        refreshOpenedItems()
    }

    /**
     * Refresh opened items to ensure the list is up-to-date.
     */
    private fun refreshOpenedItems() {
        // The count is whatever the use case returns. Any exception is logged and dropped, so a
        // failed refresh leaves the opened list at its last stored contents.
        viewModelScope.launch {
            try {
                val count = refreshOpenedItemsUseCase()
                Timber.d("SharedLinksViewModel: Refreshed $count opened items")
            } catch (e: Exception) {
                Timber.e(e, "SharedLinksViewModel: Error refreshing opened items")
            }
        }
    }

    private fun observeLocalSharedItems() {
        viewModelScope.launch {
            // collectLatest drops work on an older list when a newer one arrives. The branches
            // below only assign state, so each list is applied in turn.
            observeUserSharedItemsUseCase().collectLatest { items ->
                Timber.d("SharedLinksViewModel: Received ${items.size} shared items from local DB")
                // Update UI state when data changes in local database
                when {
                    // For example, if Success shows three items and a running sync briefly leaves
                    // the store empty, the list stays on screen. After the sync, syncFromApi sets
                    // Empty if the store is still empty. With no sync running, or when the state
                    // is Error or Empty, an empty list gives Empty.
                    items.isEmpty() && _uiState.value !is SharedLinksUiState.Loading -> {
                        // Don't replace a shown list with Empty while a sync is running
                        if (!_isSyncing.value || _uiState.value !is SharedLinksUiState.Success) {
                            _uiState.value = SharedLinksUiState.Empty
                        }
                    }
                    items.isNotEmpty() -> {
                        _uiState.value = SharedLinksUiState.Success(items)
                    }
                    // Loading with no items waits for syncFromApi to choose Empty or Error.
                    items.isEmpty() && _uiState.value is SharedLinksUiState.Loading -> {
                        // Keep Loading state, sync will update it
                    }
                }
            }
        }
    }

    /**
     * Observe opened shared links from local database and update their state.
     */
    private fun observeOpenedShareLinks() {
        viewModelScope.launch {
            // Replaces the whole list on each change in the store. Removals done through
            // removeOpenedLink appear here without any direct update.
            observeOpenedSharedItemsUseCase().collectLatest { items ->
                Timber.d("SharedLinksViewModel: Received ${items.size} opened items from local DB")
                _openedLinksState.value = items
            }
        }
    }

    private fun observeOpenedLinksCount() {
        viewModelScope.launch {
            // Count and list come from separate flows, so hasOpenedLinks may change slightly
            // before or after openedLinksState.
            observeOpenedSharedItemsUseCase.observeCount().collectLatest { count ->
                _hasOpenedLinks.value = count > 0
                Timber.d("SharedLinksViewModel: hasOpenedLinks=${count > 0} (count=$count)")
            }
        }
    }

    /**
     * Remove an item from the opened links list.
     */
    fun removeOpenedLink(token: String) {
        // No error handling here. The UI sees the removal only through the opened-items observers.
        viewModelScope.launch {
            removeOpenedSharedItemUseCase(token)
            Timber.d("SharedLinksViewModel: Removed opened item $token")
        }
    }

    private fun initializeData() {
        viewModelScope.launch {
            // Check if we have local data to display immediately
            val hasLocalData = hasLocalShareLinksDataUseCase()

            Timber.d("SharedLinksViewModel: hasLocalData=$hasLocalData")

            // Resets to Loading even if the observer has already moved the state. When local data
            // exists, the state is left as the observer set it.
            if (!hasLocalData) {
                // No local data, show loading
                _uiState.value = SharedLinksUiState.Loading
            }

            // Always sync from API to get latest data
            _isSyncing.value = true
            // Suspends until the whole sync has finished, so `_isSyncing` covers the entire sync.
            syncFromApi()
            _isSyncing.value = false
        }
    }

    private suspend fun syncFromApi() {
        Timber.d("SharedLinksViewModel: Starting background sync")

        // On success, a non-empty store reaches the UI through the observer, so only the empty
        // case is set here. On error, a cached list stays visible and Error appears only with
        // nothing stored. Other RequestState variants change nothing.
        when (val result = syncShareLinksUseCase()) {
            is RequestState.Success -> {
                Timber.d("SharedLinksViewModel: Sync completed successfully")
                // Check if we have any data after sync
                val hasDataAfterSync = hasLocalShareLinksDataUseCase()
                if (!hasDataAfterSync) {
                    _uiState.value = SharedLinksUiState.Empty
                }
            }

            is RequestState.Error -> {
                Timber.e("SharedLinksViewModel: Sync failed - ${result.message}")
                // Only show error if we don't have local data
                val hasDataAfterSync = hasLocalShareLinksDataUseCase()
                if (!hasDataAfterSync) {
                    _uiState.value = SharedLinksUiState.Error(result.message)
                }
            }

            else -> Unit
        }
    }

    /**
     * Pull-to-refresh. isRefreshing drives the indicator, while `_isSyncing` guards the observer's
     * Empty check in the same way as the initial sync.
     */
    fun refresh() {
        viewModelScope.launch {
            _isRefreshing.value = true
            _isSyncing.value = true
            syncFromApi()
            _isSyncing.value = false
            // Opened items are refreshed only after the main sync has finished. refreshOpenedItems
            // launches its own coroutine, so this step does not wait for it to complete.
            _isRefreshing.value = false
            // Also refresh opened items on manual refresh
            launch { refreshOpenedItems() }
        }
    }

    /**
     * The local copy changes only after the server confirms. On failure nothing is deleted, and
     * only the error message is posted.
     */
    fun deactivateLink(
        itemId: Long,
        itemType: SharedItemType,
    ) {
        viewModelScope.launch {
            Timber.d("SharedLinksViewModel: Deactivating item ID=$itemId, type=$itemType")

            // First call the API to deactivate server-side
            when (val result = deactivateSharedItemUseCase(itemId, itemType)) {
                is RequestState.Success -> {
                    Timber.d("SharedLinksViewModel: Item deactivated on server successfully")
                    // Posted before the local delete and resync, so the UI can react while they
                    // are still running.
                    _deactivateResult.value = DeactivateResult.Success

                    // Delete locally and sync
                    deleteShareLinkLocallyUseCase(itemId)
                    // Not wrapped in `_isSyncing`. If the deleted item was the last one, the
                    // observer may set Empty before the sync completes.
                    syncFromApi()
                }

                is RequestState.Error -> {
                    Timber.e("SharedLinksViewModel: Failed to deactivate on server - ${result.message}")
                    _deactivateResult.value = DeactivateResult.Error(result.message)
                }

                else -> Unit
            }
        }
    }

    /**
     * Call this after showing a deactivate outcome so the next Success or an identical Error is
     * emitted again.
     */
    fun clearDeactivateResult() {
        _deactivateResult.value = null
    }
}
