package com.obrono.gcloudbackup.presentation.ai.viewmodel

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.ai.DissolveGroupUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.GetGroupedFacesUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.UngroupFacesBatchUseCase
import com.obrono.gcloudbackup.util.toLocaleString
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * [ViewModel] for the Unmerge Faces page.
 *
 * Handles initial data load, pagination, multi-selection, unmerge (batch/chunked/dissolve),
 * error recovery, and refresh logic.
 */
class UnmergeFacesViewModel @Inject constructor(
    private val application: Application,
    private val getGroupedFacesUseCase: GetGroupedFacesUseCase,
    private val ungroupFacesBatchUseCase: UngroupFacesBatchUseCase,
    private val dissolveGroupUseCase: DissolveGroupUseCase,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    companion object {
        private const val TAG = "UnmergeFacesVM"
        /**
         * Upper bound on the face IDs sent in one ungroup request. Larger selections are split by
         * executeChunkedUngroup.
         */
        private const val BATCH_SIZE = 50
        /**
         * Number of grouped faces requested for each page, both on first load and when paginating.
         */
        private const val PAGE_SIZE = 50
    }

    /** Primary (group anchor) face ID from SavedStateHandle navigation arguments. */
    val primaryFaceId: Long = savedStateHandle.get<Long>("primaryFaceId") ?: 0L

    private val _uiState = MutableStateFlow(UnmergeFacesUiState())

    /** Single source of truth for the UI. */
    val uiState: StateFlow<UnmergeFacesUiState> = _uiState.asStateFlow()

    /**
     * With no replay and no buffer, emit suspends until every current collector takes the event.
     * An event emitted while nothing collects is dropped.
     */
    private val _events = MutableSharedFlow<UnmergeFacesEvent>()

    /** One-shot events (toasts, navigation) consumed by the UI. */
    val events: SharedFlow<UnmergeFacesEvent> = _events.asSharedFlow()

    init {
        Timber.tag(TAG).d("init: primaryFaceId=$primaryFaceId")
        // An ID of 0 stands for a missing navigation argument, so no load starts and the state
        // keeps its defaults.
        if (primaryFaceId != 0L) {
            loadGroupedFaces()
        }
    }

    // region Initial Load
    /**
     * Fetches the first page of grouped faces for the primary face group.
     * Loading state is [isRefreshing] when called during a pull-to-refresh,
     * or [isLoading] for the initial full-screen load.
     */
    fun loadGroupedFaces(showRefreshIndicator: Boolean = false) {
        viewModelScope.launch {
            if (showRefreshIndicator) {
                // The error is cleared up front so a retry does not keep showing the last failure
                // while loading.
                _uiState.update { it.copy(isRefreshing = true, error = null) }
            } else {
                _uiState.update { it.copy(isLoading = true, error = null) }
            }

            // Each call launches its own collection. Calls are not cancelled or merged, so
            // overlapping loads each apply their results as they arrive.
            getGroupedFacesUseCase(
                faceId = primaryFaceId,
                limit = PAGE_SIZE
            ).collect { state ->
                when (state) {
                    is RequestState.Loading, RequestState.Idle -> { /* handled by initial update */
                    }

                    is RequestState.Success -> {
                        val data = state.data
                        Timber.tag(TAG)
                            .d(
                                "loadGroupedFaces: SUCCESS - " +
                                        "primary=${data.primaryFace.id}, " +
                                        "children=${data.groupedFaces.size}, " +
                                        "total=${data.totalCount}, " +
                                        "refresh=$showRefreshIndicator"
                            )
                        // A successful load replaces the whole list with the first page and clears
                        // the selection. Faces from earlier pagination are dropped.
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                isRefreshing = false,
                                primaryFace = data.primaryFace,
                                groupedFaces = data.groupedFaces,
                                totalCount = data.totalCount,
                                hasMore = data.hasMore,
                                nextMarker = data.nextMarker,
                                selectedFaceIds = emptySet()
                            )
                        }
                    }

                    is RequestState.Error -> {
                        Timber.tag(TAG).e("loadGroupedFaces: ERROR - ${state.message}")
                        // On error the previous faces stay in place. Only the loading flags and
                        // the error message change.
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                isRefreshing = false,
                                error = state.message
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Triggered by pull-to-refresh. Re-fetches the first page without
     * clearing existing cached data unless the refresh succeeds.
     */
    fun refresh() {
        loadGroupedFaces(showRefreshIndicator = true)
    }
    // endregion

    // region Pagination
    /**
     * Loads the next page of grouped faces and appends them to the list.
     * Uses the nextMarker from the previous response for cursor-based pagination.
     */
    fun loadMoreGroupedFaces() {
        val currentState = _uiState.value
        // Skips the call while a page is loading, when the server reported no further pages, or
        // when there is no cursor to continue from.
        if (currentState.isLoadingMore || !currentState.hasMore || currentState.nextMarker == null) {
            return
        }

        viewModelScope.launch {
            // isLoadingMore is set inside the coroutine, after the guard above has already read
            // the state.
            _uiState.update { it.copy(isLoadingMore = true) }

            getGroupedFacesUseCase(
                faceId = primaryFaceId,
                limit = PAGE_SIZE,
                nextMarker = currentState.nextMarker
            ).collect { state ->
                when (state) {
                    is RequestState.Loading, RequestState.Idle -> { /* isLoadingMore already set */
                    }

                    is RequestState.Success -> {
                        val data = state.data
                        Timber.tag(TAG)
                            .d(
                                "loadMoreGroupedFaces: SUCCESS - " +
                                        "newFaces=${data.groupedFaces.size}, " +
                                        "hasMore=${data.hasMore}"
                            )
                        _uiState.update {
                            // New faces are appended and the current selection is kept, so
                            // selections made on earlier pages survive paging.
                            val newFaces = it.groupedFaces + data.groupedFaces
                            it.copy(
                                isLoadingMore = false,
                                groupedFaces = newFaces,
                                hasMore = data.hasMore,
                                nextMarker = data.nextMarker
                            )
                        }
                    }

                    is RequestState.Error -> {
                        // Pagination failures are only logged, no event is shown
                        Timber.tag(TAG).e("loadMoreGroupedFaces: ERROR - ${state.message}")
                        // hasMore and nextMarker are left unchanged, so a later call retries the
                        // same page.
                        _uiState.update { it.copy(isLoadingMore = false) }
                    }
                }
            }
        }
    }
    // endregion

    // region Selection
    /**
     * Toggles selection state for a single grouped face card.
     * @param faceId The ID of the child face to toggle.
     */
    fun toggleSelection(faceId: Long) {
        _uiState.update { state ->
            val newSelection = if (faceId in state.selectedFaceIds) {
                // Removes the ID if it is already selected and adds it otherwise, so repeated taps
                // alternate.
                state.selectedFaceIds - faceId
            } else {
                state.selectedFaceIds + faceId
            }
            state.copy(selectedFaceIds = newSelection)
        }
    }

    /** Selects all currently visible grouped faces. */
    fun selectAll() {
        // Only loaded faces are selected. Faces on pages not yet fetched stay unselected.
        _uiState.update { state ->
            state.copy(
                selectedFaceIds = state.groupedFaces.map { it.id }.toSet()
            )
        }
    }

    /** Deselects all grouped faces. */
    fun clearSelection() {
        _uiState.update { it.copy(selectedFaceIds = emptySet()) }
    }
    // endregion

    // region Unmerge
    /**
     * Called when the "Unmerge" button is tapped.
     * Shows the confirmation dialog only if at least one face is selected.
     */
    fun onUnmergeClicked() {
        // With an empty selection the tap does nothing and no dialog appears.
        if (_uiState.value.selectedFaceIds.isNotEmpty()) {
            _uiState.update { it.copy(showConfirmDialog = true) }
        }
    }

    /** Dismisses the confirmation dialog without taking action. */
    fun dismissConfirmation() {
        _uiState.update { it.copy(showConfirmDialog = false) }
    }

    /**
     * Confirmed from the dialog. Determines whether to call dissolve or batch ungroup.
     *
     * - If all children are selected → dissolve entire group
     * - If a partial selection → ungroup selected children in batches of 50
     */
    fun confirmUnmerge() {
        val state = _uiState.value
        // The selection and face list are captured before launching, so later selection changes do
        // not alter the request in flight.
        val selectedIds = state.selectedFaceIds.toList()
        val allFaceIds = state.groupedFaces.map { it.id }

        // Also guards direct calls that bypass onUnmergeClicked.
        if (selectedIds.isEmpty()) return

        // Set synchronously, before the coroutine starts, so the dialog closes and the in-progress
        // state shows on this same call.
        _uiState.update { it.copy(isUnmerging = true, showConfirmDialog = false) }

        viewModelScope.launch {
            // Only the counts are compared. allFaceIds holds just the pages loaded so far, so the
            // dissolve path is taken only when no further pages remain on the server.
            if (!state.hasMore && selectedIds.size == allFaceIds.size) {
                // Full selection → dissolve entire group
                executeDissolve()
            } else if (selectedIds.size <= BATCH_SIZE) {
                // <= 50 selected → single batch call
                executeBatchUngroup(selectedIds)
            } else {
                // > 50 selected → chunked / sequential calls
                executeChunkedUngroup(selectedIds)
            }
        }
    }

    // region Dissolve (Full Selection Shortcut)
    /**
     * Dissolves the entire face group of the primary face.
     * On success: shows success toast and navigates back.
     */
    private suspend fun executeDissolve() {
        Timber.tag(TAG).d("executeDissolve: primaryFaceId=$primaryFaceId")

        dissolveGroupUseCase(primaryFaceId = primaryFaceId).collect { state ->
            when (state) {
                is RequestState.Loading, RequestState.Idle -> { /* isUnmerging already set */
                }

                is RequestState.Success -> {
                    val ungroupedCount = state.data
                    Timber.tag(TAG).d("executeDissolve: SUCCESS - ungroupedCount=$ungroupedCount")
                    _uiState.update { it.copy(isUnmerging = false) }
                    _events.emit(
                        UnmergeFacesEvent.ShowSuccess(
                            message = application.getString(
                                R.string.unmerge_success,
                                ungroupedCount.toLocaleString()
                            )
                        )
                    )
                    // The success toast is emitted before navigation, so the collector receives
                    // the message first.
                    _events.emit(UnmergeFacesEvent.NavigateBack)
                }

                is RequestState.Error -> {
                    Timber.tag(TAG).e("executeDissolve: ERROR - ${state.message}")
                    _uiState.update { it.copy(isUnmerging = false) }
                    _events.emit(UnmergeFacesEvent.ShowError(message = state.message))
                }
            }
        }
    }
    // endregion

    // region Batch Unmerge (≤ 50 selected)
    /**
     * Sends a single batch ungroup request for the selected face IDs.
     * On success: shows success toast, refreshes grid, clears selection.
     */
    private suspend fun executeBatchUngroup(faceIds: List<Long>) {
        Timber.tag(TAG).d(
            "executeBatchUngroup: primaryFaceId=$primaryFaceId, count=${faceIds.size}"
        )

        ungroupFacesBatchUseCase(
            primaryFaceId = primaryFaceId,
            faceIds = faceIds
        ).collect { state ->
            when (state) {
                is RequestState.Loading, RequestState.Idle -> { /* isUnmerging already set */
                }

                is RequestState.Success -> {
                    val result = state.data
                    Timber.tag(TAG).d(
                        "executeBatchUngroup: SUCCESS - " +
                                "ungroupedCount=${result.ungroupedCount}"
                    )
                    _uiState.update { it.copy(isUnmerging = false) }
                    _events.emit(
                        UnmergeFacesEvent.ShowSuccess(
                            message = application.getString(
                                R.string.unmerge_success,
                                result.ungroupedCount.toLocaleString()
                            )
                        )
                    )
                    // The refresh reloads the first page and clears the selection when it
                    // succeeds.
                    loadGroupedFaces(showRefreshIndicator = true)
                }

                is RequestState.Error -> {
                    Timber.tag(TAG).e(
                        "executeBatchUngroup: ERROR - " +
                                "httpStatus=${state.httpStatus}, " +
                                "errorCode=${state.errorCode}, " +
                                "message=${state.message}"
                    )
                    _uiState.update { it.copy(isUnmerging = false) }
                    handleUnmergeError(state)
                }
            }
        }
    }
    // endregion

    // region Chunked Unmerge (> 50 selected)
    /**
     * Processes a large face selection (> 50) in chunks using multiple sequential
     * batch ungroup calls.
     *
     * Strategy:
     * 1. Split face IDs into chunks of 50
     * 2. Process each chunk sequentially via the batch ungroup use case
     * 3. Aggregate total ungroupedCount across all chunks
     * 4. Stop at the first failing chunk and handle its error
     * 5. If no chunk failed and faces were ungrouped, show a single success message
     *    and refresh the grid
     */
    private suspend fun executeChunkedUngroup(faceIds: List<Long>) {
        Timber.tag(TAG).d(
            "executeChunkedUngroup: primaryFaceId=$primaryFaceId, totalCount=${faceIds.size}"
        )

        // Splits the IDs into chunks of at most BATCH_SIZE. For example, 120 IDs become chunks of
        // 50, 50 and 20, sent one after another.
        val chunks = faceIds.chunked(BATCH_SIZE)
        var totalUngrouped = 0
        var hasError = false

        for ((index, chunk) in chunks.withIndex()) {
            Timber.tag(TAG).d(
                "executeChunkedUngroup: Processing chunk ${index + 1}/${chunks.size}, " +
                        "size=${chunk.size}"
            )

            ungroupFacesBatchUseCase(
                primaryFaceId = primaryFaceId,
                faceIds = chunk
            ).collect { state ->
                when (state) {
                    is RequestState.Loading, RequestState.Idle -> { /* isUnmerging already set */
                    }

                    is RequestState.Success -> {
                        // Chunks that succeed before a failure stay ungrouped. Their count is not
                        // reported, because the success message needs hasError to be false.
                        totalUngrouped += state.data.ungroupedCount
                    }

                    is RequestState.Error -> {
                        Timber.tag(TAG)
                            .e("executeChunkedUngroup: Chunk ${index + 1} FAILED - ${state.message}")
                        hasError = true
                        // This can emit NavigateBack (404) or reload the grid (stale data) while
                        // the loop is still inside collect. The break below then skips any
                        // remaining chunks.
                        handleUnmergeError(state)
                    }
                }
            }

            // Break out of chunk loop on error
            if (hasError) break
        }

        // Unlike the single-batch path, isUnmerging is cleared only once, after all chunks have
        // finished or the loop has stopped.
        _uiState.update { it.copy(isUnmerging = false) }

        // A run with no error that still reports zero ungrouped faces shows no toast and does not
        // refresh.
        if (!hasError && totalUngrouped > 0) {
            _events.emit(
                UnmergeFacesEvent.ShowSuccess(
                    message = application.getString(
                        R.string.unmerge_success,
                        totalUngrouped.toLocaleString()
                    )
                )
            )
            loadGroupedFaces(showRefreshIndicator = true)
        }
    }
    // endregion

    // region Error Recovery
    /**
     * Handles unmerge errors with specific recovery paths:
     *
     * - **404 (Group not found)**: Show error toast + navigate back.
     * - **422 / error code 1058 (Stale ownership data)**: Show refresh prompt toast,
     *   reload grouped faces to get latest server state, clear selection.
     * - **Other server errors**: Show the error message, or a generic one if it is blank.
     */
    private suspend fun handleUnmergeError(error: RequestState.Error) {
        // The checks run in order, so a 404 is handled as not-found even when the error code is
        // "1058".
        when {
            // 404 — Group not found
            error.httpStatus == 404 -> {
                _events.emit(
                    UnmergeFacesEvent.ShowError(
                        message = application.getString(R.string.unmerge_error_not_found)
                    )
                )
                _events.emit(UnmergeFacesEvent.NavigateBack)
            }

            // 422 or error code "1058" — Stale ownership data
            error.httpStatus == 422 || error.errorCode == "1058" -> {
                _events.emit(
                    UnmergeFacesEvent.ShowError(
                        message = application.getString(R.string.unmerge_error_stale)
                    )
                )
                // Refresh to get latest server state
                _uiState.update { it.copy(selectedFaceIds = emptySet()) }
                // This reload uses the full-screen isLoading indicator, not isRefreshing. A
                // successful reload clears the selection as well.
                loadGroupedFaces()
            }

            // Generic server error
            else -> {
                _events.emit(
                    UnmergeFacesEvent.ShowError(
                        message = error.message.ifBlank {
                            application.getString(R.string.unmerge_error_generic)
                        }
                    )
                )
            }
        }
    }
    // endregion

// endregion
}
