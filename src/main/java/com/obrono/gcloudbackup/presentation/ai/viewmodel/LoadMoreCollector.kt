/*
 * Merges each page from the load-more flow into the view model's UI state. New files are appended,
 * duplicate ids are dropped, the list is re-sorted newest first, and the pagination fields are
 * replaced with the page's values. An error only clears the loading flag and stores the error
 * info, and other states change nothing.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.PhotoSearchResult

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

import timber.log.Timber

/**
 * Collector for loadMore flow. Deduplicates, sorts, updates pagination state.
 */
internal class LoadMoreCollector(
    private val viewModel: AISearchResultsViewModel,
) : FlowCollector<RequestState<PhotoSearchResult>> {
    override suspend fun emit(value: RequestState<PhotoSearchResult>) {
        when (value) {
            is RequestState.Success -> {
                val newFiles = value.data.files
                // update applies the lambda atomically and may re-run it if the state changed
                // concurrently, so the log inside can appear more than once.
                viewModel._uiState.update { currentState ->
                    val allFiles = currentState.files + newFiles
                    // distinctBy keeps the first occurrence, so a file already shown wins over a
                    // repeat in the new page.
                    val uniqueFiles = allFiles.distinctBy { it.id }
                    val sortedFiles = uniqueFiles.sortedWith(ModificationDateDescendingComparator())
                    // Example: 40 unique files, a server total of 50 and a non-null marker give
                    // true. A null marker or 50 files give false.
                    val hasMore = uniqueFiles.size < value.data.totalCount && value.data.nextMarker != null

                    Timber.tag("AISearchResultsVM").d(
                        "[AiPagination] loadMore SUCCESS: +${newFiles.size} new, " +
                            "${uniqueFiles.size} total (server total=${value.data.totalCount}), " +
                            "hasMore=$hasMore, newNextMarker=${
                                value.data.nextMarker?.take(30) ?: "null (LAST PAGE)"
                            }",
                    )

                    currentState.copy(
                        files = sortedFiles,
                        totalCount = value.data.totalCount,
                        nextMarker = value.data.nextMarker,
                        hasMore = hasMore,
                        isLoadingMore = false,
                    )
                }
            }
            is RequestState.Error -> {
                Timber.tag("AISearchResultsVM").e("[AiPagination] loadMore ERROR: ${value.message}")
                viewModel._uiState.update {
                    it.copy(
                        isLoadingMore = false,
                        error = value.errorInfo,
                    )
                }
            }
            else -> { }
        }
    }
}
