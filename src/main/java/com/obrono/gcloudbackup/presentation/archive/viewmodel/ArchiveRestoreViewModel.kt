/*
 * Holds the archive-restore screen state in a StateFlow and loads pages of cold jobs through the
 * injected use case, with a first load started from init. Each of the three entry points launches
 * a coroutine on viewModelScope, raises its own busy flag, then collects the use case's flow into
 * a matching collector class that writes the results back into _uiState. Exceptions thrown while
 * collecting are caught here and turned into errorMessage, with the busy flag cleared. Paging is
 * driven by nextMarker in the state: first load and refresh request marker 1, while load-more
 * requests the stored marker.
 */
package com.obrono.gcloudbackup.presentation.archive.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.usecase.files.GetUserColdJobsUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class ArchiveRestoreViewModel @Inject constructor(
    internal val getUserColdJobsUseCase: GetUserColdJobsUseCase
) : ViewModel() {
    /**
     * Written by this class and by the three collectors, which is why it is internal rather than
     * private; the UI only sees the read-only uiState.
     */
    internal val _uiState = MutableStateFlow(ArchiveRestoreUiState())
    val uiState: StateFlow<ArchiveRestoreUiState> = _uiState.asStateFlow()
    /**
     * Sent as the limit on every request, so each page asks for at most 10 jobs.
     */
    private val pageSize = 10
    /**
     * Set before the coroutine is launched, so a second call made before isLoadingMore turns true
     * is still rejected.
     */
    private var isLoadMoreInProgress = false

    init {
        loadColdJobs()
    }

    fun loadColdJobs() {
        viewModelScope.launch {
            // Always set loading true at the start of this call
            _uiState.update {
                it.copy(
                    isLoading = true,
                    errorMessage = null
                )
            }
            try {
                // Always asks for the first page; LoadColdJobsCollector replaces the whole list
                // with the result.
                getUserColdJobsUseCase(nextMarker = 1, limit = pageSize)
                    .collect(LoadColdJobsCollector(this@ArchiveRestoreViewModel))
            } catch (e: Exception) {
                // Reached only if the flow or the collector throws; a RequestState.Error emission
                // is handled in the collector instead.
                Timber.e(e, "Error loading cold jobs")
                // Always set loading false on exception
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = e.message ?: "Unknown error occurred"
                    )
                }
            }
        }
    }

    fun loadMoreColdJobs() {
        // Any one of these stops a new page: a request already running, the last page already
        // reached, or the UI already showing the load-more spinner.
        if (isLoadMoreInProgress || !_uiState.value.hasMoreData || _uiState.value.isLoadingMore) {
            Timber.d("LoadMore: Skipped - inProgress: $isLoadMoreInProgress, hasMore: ${_uiState.value.hasMoreData}, isLoading: ${_uiState.value.isLoadingMore}")
            return
        }
        isLoadMoreInProgress = true
        Timber.d("LoadMore: Starting - nextMarker: ${_uiState.value.nextMarker}, currentItems: ${_uiState.value.coldJobs.size}")
        viewModelScope.launch {
            try {
                // For these 100 ms isLoadMoreInProgress is the only guard against overlapping
                // calls, since isLoadingMore is not yet set.
                delay(100)
                // Always set loading more true at the start
                _uiState.update {
                    it.copy(isLoadingMore = true)
                }
                try {
                    // Uses the marker stored by the last successful page;
                    // LoadMoreColdJobsCollector advances it only when the page brings new jobs and
                    // a positive marker.
                    getUserColdJobsUseCase(nextMarker = _uiState.value.nextMarker, limit = pageSize)
                        .collect(LoadMoreColdJobsCollector(this@ArchiveRestoreViewModel))

                } catch (e: Exception) {
                    Timber.e(e, "Error loading more cold jobs")
                    // Always set loading more false on exception
                    _uiState.update {
                        it.copy(
                            isLoadingMore = false,
                            errorMessage = e.message ?: "Unknown error occurred"
                        )
                    }
                }
            } finally {
                // Runs on success, error and cancellation alike, so the guard never stays stuck
                // and blocks every later load-more.
                isLoadMoreInProgress = false
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // Always set refreshing true at the start
            _uiState.update {
                // Paging is reset before the fetch, but coldJobs are kept on screen until a
                // Success replaces them.
                it.copy(
                    isRefreshing = true,
                    errorMessage = null,
                    nextMarker = 1,
                    hasMoreData = true
                )
            }
            try {
                getUserColdJobsUseCase(nextMarker = 1, limit = pageSize)
                    .collect(RefreshColdJobsCollector(this@ArchiveRestoreViewModel))
            } catch (e: Exception) {
                Timber.e(e, "Error refreshing cold jobs")
                // Always set refreshing false on exception
                _uiState.update {
                    it.copy(
                        isRefreshing = false,
                        errorMessage = e.message ?: "Unknown error occurred"
                    )
                }
            }
        }
    }

    fun clearError() {
        _uiState.update {
            it.copy(errorMessage = null)
        }
    }
}
