/*
 * Loads one person's photos page by page and lets the user pick one as a thumbnail. On creation it
 * fetches the first page for the personId in saved state, and loadMore appends later pages using
 * the marker kept from the previous page. Screen state is published through uiState, while one-off
 * actions such as paging errors, confirming a pick and going back go out on events.
 * confirmSelection only emits after selectPhoto has stored an id.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.usecase.ai.GetPersonPhotosUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetThumbnailUrlUseCase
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

class SelectThumbnailViewModel @Inject constructor(
    private val application: Application,
    private val getPersonPhotosUseCase: GetPersonPhotosUseCase,
    private val getThumbnailUrlUseCase: GetThumbnailUrlUseCase,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * A missing id falls back to 0, which loadPhotos rejects before any request is made.
     */
    private val personId: Long = savedStateHandle.get<Long>("personId") ?: 0L

    private val _uiState = MutableStateFlow(SelectThumbnailUiState())
    val uiState: StateFlow<SelectThumbnailUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, an event emitted while nothing collects is lost, and emit suspends
     * until active collectors take it.
     */
    private val _events = MutableSharedFlow<SelectThumbnailEvent>()
    val events: SharedFlow<SelectThumbnailEvent> = _events.asSharedFlow()

    /**
     * Holds the paging token for the next page; null means there is nothing more to load, and
     * loadMore then returns at once.
     */
    private var nextMarker: String? = null
    private val loadedFiles = mutableListOf<AIMediaFile>()

    init {
        Timber.tag(TAG).d("init: Loading photos for personId=$personId")
        loadPhotos()
    }

    private fun loadPhotos() {
        // Non-positive ids, including the 0 fallback, end loading with a string-resource error
        // instead of querying.
        if (personId <= 0L) {
            _uiState.update {
                it.copy(
                    isLoading = false,
                    error = application.getString(R.string.error_invalid_person_id)
                )
            }
            return
        }

        // Every Success here replaces the photo list and resets loadedFiles, so a repeated Success
        // from the flow never duplicates entries.
        viewModelScope.launch {
            getPersonPhotosUseCase(personId = personId, limit = PAGE_SIZE, nextMarker = null).collect { result ->
                when (result) {
                    is RequestState.Idle -> { /* no-op */ }
                    is RequestState.Loading -> {
                        _uiState.update { it.copy(isLoading = true, error = null) }
                    }
                    is RequestState.Error -> {
                        Timber.tag(TAG).e("loadPhotos: ERROR - ${result.message}")
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = result.message
                            )
                        }
                    }
                    is RequestState.Success -> {
                        val data = result.data
                        loadedFiles.clear()
                        loadedFiles.addAll(data.files)
                        nextMarker = data.nextMarker

                        // Each file gets a URL built from its id with the flag false, while
                        // faceThumbUrl is copied unchanged from the file.
                        val photos = data.files.map { file ->
                            ThumbnailPhoto(
                                fileId = file.id,
                                thumbnailUrl = getThumbnailUrlUseCase(file.id, false),
                                faceThumbUrl = file.faceThumbUrl,
                            )
                        }

                        Timber.tag(TAG).d("loadPhotos: SUCCESS - ${photos.size} photos loaded")
                        _uiState.update {
                            it.copy(
                                photos = photos,
                                isLoading = false,
                                hasMore = data.hasMore,
                            )
                        }
                    }
                }
            }
        }
    }

    fun loadMore() {
        // Stops when no marker is known or when a page load is already marked in progress, so
        // requests for the same page do not stack.
        val marker = nextMarker ?: return
        if (_uiState.value.isLoadingMore) return

        viewModelScope.launch {
            // Set before the request so the Loading state from the use case can be ignored below.
            _uiState.update { it.copy(isLoadingMore = true) }

            getPersonPhotosUseCase(personId = personId, limit = PAGE_SIZE, nextMarker = marker).collect { result ->
                when (result) {
                    is RequestState.Idle -> { /* no-op */ }
                    is RequestState.Loading -> { /* already showing isLoadingMore */ }
                    is RequestState.Error -> {
                        // Paging errors clear only the spinner and keep the photos already shown.
                        // The message goes out as a one-off event rather than into error, which
                        // would replace the list screen.
                        _uiState.update { it.copy(isLoadingMore = false) }
                        // Emitting from its own coroutine keeps a suspended emit from holding up
                        // collection of the use case flow.
                        viewModelScope.launch {
                            _events.emit(SelectThumbnailEvent.ShowError(result.message))
                        }
                    }
                    is RequestState.Success -> {
                        val data = result.data
                        loadedFiles.addAll(data.files)
                        nextMarker = data.nextMarker

                        val newPhotos = data.files.map { file ->
                            ThumbnailPhoto(
                                fileId = file.id,
                                thumbnailUrl = getThumbnailUrlUseCase(file.id, false),
                                faceThumbUrl = file.faceThumbUrl,
                            )
                        }

                        // Appends to the current list; for example, 50 shown plus a full page of
                        // 50 gives 100, and hasMore follows the latest page.
                        _uiState.update {
                            it.copy(
                                photos = it.photos + newPhotos,
                                hasMore = data.hasMore,
                                isLoadingMore = false,
                            )
                        }
                    }
                }
            }
        }
    }

    fun selectPhoto(fileId: Long) {
        _uiState.update { it.copy(selectedFileId = fileId) }
    }

    fun confirmSelection() {
        val selectedId = _uiState.value.selectedFileId ?: return
        // If the id is not in the loaded list, the event still carries the id but both URLs are
        // null.
        val photo = _uiState.value.photos.find { it.fileId == selectedId }
        viewModelScope.launch {
            _events.emit(
                SelectThumbnailEvent.ConfirmSelection(
                    fileId = selectedId,
                    thumbnailUrl = photo?.thumbnailUrl,
                    faceThumbUrl = photo?.faceThumbUrl,
                )
            )
        }
    }

    fun cancel() {
        viewModelScope.launch {
            _events.emit(SelectThumbnailEvent.NavigateBack)
        }
    }

    companion object {
        private const val TAG = "SelectThumbnailVM"
        /**
         * Both the first load and every loadMore request this many files per page.
         */
        private const val PAGE_SIZE = 50
    }
}
