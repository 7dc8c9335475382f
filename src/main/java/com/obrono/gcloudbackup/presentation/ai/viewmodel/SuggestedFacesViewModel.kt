/*
 * Drives a screen that reviews suggested matches for one face, whose id comes from the saved
 * state, pages through those suggestions and groups confirmed ones with that face. Each use case
 * returns a flow of request states: Success and Error fold into one StateFlow of UiState, and
 * Loading and Idle are skipped because each call sets its own loading flag first. One-off
 * messages, the merge result and back navigation go out on a separate SharedFlow. The first page
 * loads on creation only when faceId is positive. loadMore pages on from the last marker,
 * confirmMatch groups one face, and rejectMatch only edits the list in memory.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.ai.GetSuggestedFacesUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.GroupFacesUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class SuggestedFacesViewModel @Inject constructor(
    private val application: Application,
    private val getSuggestedFacesUseCase: GetSuggestedFacesUseCase,
    private val groupFacesUseCase: GroupFacesUseCase,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    companion object {
        private const val TAG = "SuggestedFacesVM"
        private const val PAGE_SIZE = 10
    }

    /**
     * A missing id falls back to 0, which init treats as invalid and answers with an error and a
     * back event instead of a load.
     */
    private val faceId: Long = savedStateHandle.get<Long>("faceId") ?: 0L

    private val _uiState = MutableStateFlow(SuggestedFacesUiState())
    val uiState: StateFlow<SuggestedFacesUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, an event emitted while nothing collects is dropped, so every emit
     * below reaches only collectors that are already subscribed.
     */
    private val _events = MutableSharedFlow<SuggestedFacesEvent>()
    val events: SharedFlow<SuggestedFacesEvent> = _events.asSharedFlow()

    init {
        if (faceId > 0) {
            loadSuggestions()
        } else {
            Timber.tag(TAG).e("Invalid faceId: $faceId")
            viewModelScope.launch {
                // Waits for the first collector so the error and the back navigation are not lost
                // before the screen subscribes; they arrive in that order.
                _events.subscriptionCount.first { it > 0 }
                _events.emit(SuggestedFacesEvent.ShowError(application.getString(R.string.error_invalid_face)))
                _events.emit(SuggestedFacesEvent.NavigateBack)
            }
        }
    }

    /**
     * Load initial suggestions for the face.
     */
    fun loadSuggestions() {
        // Each call starts its own collection and does not cancel an earlier one still running.
        viewModelScope.launch {
            // Clearing error here lets a retry or refresh hide the old message while the new load
            // runs.
            _uiState.update { it.copy(isLoading = true, error = null) }
            
            getSuggestedFacesUseCase(
                faceId = faceId,
                limit = PAGE_SIZE,
            ).collect { state ->
                when (state) {
                    is RequestState.Loading, RequestState.Idle -> {
                        // Already handled above
                    }
                    is RequestState.Success -> {
                        Timber.tag(TAG).d("Loaded ${state.data.suggestions.size} suggestions for face $faceId")
                        // Replaces the list rather than appending, so a refresh restarts paging
                        // from the first page with the new marker.
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                suggestions = state.data.suggestions,
                                nextMarker = state.data.nextMarker,
                                hasMore = state.data.hasMore,
                            )
                        }
                    }
                    is RequestState.Error -> {
                        Timber.tag(TAG).e("Failed to load suggestions: ${state.message}")
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = state.message,
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Load more suggestions (pagination).
     */
    fun loadMore() {
        val currentState = _uiState.value
        // Skips when a page is already loading, the last page reported no more, or no marker
        // exists. The marker read here is the one sent, even though isLoadingMore is set later
        // inside the coroutine.
        if (currentState.isLoadingMore || !currentState.hasMore || currentState.nextMarker == null) {
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingMore = true) }
            
            getSuggestedFacesUseCase(
                faceId = faceId,
                limit = PAGE_SIZE,
                nextMarker = currentState.nextMarker,
            ).collect { state ->
                when (state) {
                    is RequestState.Loading, RequestState.Idle -> {
                        // Already handled above
                    }
                    is RequestState.Success -> {
                        Timber.tag(TAG).d("Loaded ${state.data.suggestions.size} more suggestions")
                        _uiState.update {
                            it.copy(
                                isLoadingMore = false,
                                suggestions = it.suggestions + state.data.suggestions,
                                nextMarker = state.data.nextMarker,
                                hasMore = state.data.hasMore,
                            )
                        }
                    }
                    is RequestState.Error -> {
                        Timber.tag(TAG).e("Failed to load more suggestions: ${state.message}")
                        // The list and marker stay as they were, so a later loadMore retries the
                        // same marker. The error goes out as an event, not in error, so the
                        // loaded list stays on screen.
                        _uiState.update { it.copy(isLoadingMore = false) }
                        _events.emit(SuggestedFacesEvent.ShowError(state.message))
                    }
                }
            }
        }
    }

    /**
     * Confirm a suggestion and group the faces.
     */
    fun confirmMatch(matchingFaceId: Long) {
        viewModelScope.launch {
            // Only one id is held, so a second confirm before the first finishes replaces the
            // marker shown on screen.
            _uiState.update { it.copy(processingFaceId = matchingFaceId) }
            
            Timber.tag(TAG).d("Grouping faces: primary=$faceId, matching=$matchingFaceId")
            
            groupFacesUseCase(
                primaryFaceId = faceId,
                faceIds = listOf(matchingFaceId),
            ).collect { state ->
                when (state) {
                    is RequestState.Loading, RequestState.Idle -> {
                        // Already handled above
                    }
                    is RequestState.Success -> {
                        val groupedCount = state.data.groupedCount
                        Timber.tag(TAG).d("Successfully grouped $groupedCount face(s)")
                        
                        // Remove the matched suggestion from the list
                        _uiState.update {
                            // Removes every suggestion whose person id equals the confirmed id,
                            // not just one row.
                            it.copy(
                                suggestions = it.suggestions.filter { suggestion ->
                                    suggestion.person.id != matchingFaceId
                                },
                                processingFaceId = null,
                            )
                        }
                        // groupedCount is the count from the use case result, not the one face
                        // sent in faceIds.
                        val message = application.getString(R.string.suggested_faces_grouped_success, groupedCount)
                        _events.emit(SuggestedFacesEvent.ShowSuccess(message))
                        // The success message goes out before FacesMerged, which carries the main
                        // face returned by grouping.
                        _events.emit(SuggestedFacesEvent.FacesMerged(state.data.mainFace))
                    }
                    is RequestState.Error -> {
                        Timber.tag(TAG).e("Failed to group faces: ${state.message}")
                        // The suggestion stays in the list after a failure, so the user can
                        // confirm it again.
                        _uiState.update { it.copy(processingFaceId = null) }
                        _events.emit(SuggestedFacesEvent.ShowError(state.message))
                    }
                }
            }
        }
    }

    /**
     * Reject a suggestion and remove it from the list.
     */
    fun rejectMatch(suggestionIndex: Int) {
        // Makes no use case call. An index outside the list leaves the suggestions unchanged but
        // still publishes a copied state.
        _uiState.update { currentState ->
            val updatedSuggestions = currentState.suggestions.toMutableList()
            if (suggestionIndex in updatedSuggestions.indices) {
                updatedSuggestions.removeAt(suggestionIndex)
            }
            currentState.copy(suggestions = updatedSuggestions)
        }
    }

    /**
     * Refresh suggestions by reloading from the beginning.
     */
    fun refresh() {
        // Same as loadSuggestions: loads the first page again, replaces the list and clears any
        // error.
        loadSuggestions()
    }
}
