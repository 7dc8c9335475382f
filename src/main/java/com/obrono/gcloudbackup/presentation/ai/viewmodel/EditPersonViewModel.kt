/*
 * Drives a screen that edits one person's name, relationship and thumbnail face. It seeds its
 * state from navigation arguments and keeps the starting values so each edit can recompute whether
 * anything changed. On save it sends only some fields to the update use case and reports the
 * outcome through one-shot events. Screen state lives in a StateFlow, while messages and
 * navigation go through a SharedFlow with no replay, so an event emitted while nothing collects is
 * lost. The grouped-face count is loaded once at start and can be reloaded on request.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.domain.model.ai.Relationship
import com.obrono.gcloudbackup.domain.usecase.ai.GetGroupedFacesUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.UpdatePersonInfoUseCase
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

/**
 * State comes from the SavedStateHandle arguments and the two use cases, and results go out only
 * through uiState and events.
 */
class EditPersonViewModel @Inject constructor(
    private val application: Application,
    private val updatePersonInfoUseCase: UpdatePersonInfoUseCase,
    private val getGroupedFacesUseCase: GetGroupedFacesUseCase,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    companion object {
        private const val TAG = "EditPersonVM"
    }

    // Extract person data from navigation arguments
    val personId: Long = savedStateHandle.get<Long>("personId") ?: 0L
    private val personName: String? = savedStateHandle.get<String>("personName")
    /**
     * A missing relationship argument falls back to 0, which then goes through
     * Relationship.fromValue like any other value.
     */
    private val relationshipValue: Int = savedStateHandle.get<Int>("relationshipValue") ?: 0
    private val thumbnailUrl: String? = savedStateHandle.get<String>("thumbnailUrl")
    /**
     * A non-null value here counts as a pending thumbnail change from the start, as the initial
     * state below shows.
     */
    private val thumbnailFileIdFromNav: Long? = savedStateHandle.get<Long>("thumbnailFileId")

    private val _uiState = MutableStateFlow(EditPersonUiState())
    val uiState: StateFlow<EditPersonUiState> = _uiState.asStateFlow()

    /**
     * This flow has no replay and no buffer, so a one-shot event such as NavigateBack reaches only
     * collectors active at the moment of emission.
     */
    private val _events = MutableSharedFlow<EditPersonEvent>()
    val events: SharedFlow<EditPersonEvent> = _events.asSharedFlow()

    /**
     * These values are the baseline that hasChanges compares against, and they are set only in
     * init when the id is valid.
     */
    private var originalName: String = ""
    private var originalRelationship: Relationship = Relationship.UNKNOWN
    private var originalThumbnailUrl: String? = null // Original thumbnail to display

    init {
        Timber.tag(TAG).d("=== EditPersonViewModel INIT ===")
        Timber.tag(TAG).d("personId=$personId, personName=$personName, relationshipValue=$relationshipValue, thumbnailUrl=$thumbnailUrl, thumbnailFileIdFromNav=$thumbnailFileIdFromNav")
        // A missing personId defaults to 0, so this check rejects both absent and non-positive
        // ids.
        if (personId > 0) {
            // Create Person object from navigation arguments
            val relationship = Relationship.fromValue(relationshipValue)
            // A null name becomes an empty string, so a blank field counts as unchanged for a
            // person who arrived without a name.
            val name = personName ?: ""

            // Store original values for change detection
            originalName = name
            originalRelationship = relationship
            originalThumbnailUrl = thumbnailUrl

            // Create Person object for uiState
            val person = Person(
                id = personId,
                name = personName,
                relationship = relationship,
                thumbnailUrl = originalThumbnailUrl,
                photoCount = 0
            )

            // Initialize UI state with edit values
            _uiState.update {
                // hasChanges starts true when a thumbnail id arrived through navigation, so saving
                // goes to the use case even if the user edits nothing; isLoading stays true until
                // refreshGroupedFacesCount reports success or error.
                it.copy(
                    person = person,
                    name = name,
                    selectedRelationship = relationship,
                    selectedThumbnailFileId = thumbnailFileIdFromNav,
                    hasChanges = thumbnailFileIdFromNav != null,
                    isLoading = true  // Start loading immediately
                )
            }

            // Load grouped faces count
            refreshGroupedFacesCount()
        } else {
            Timber.tag(TAG).e("Invalid personId: $personId")
            viewModelScope.launch {
                // This waits for the first collector, because an emit with no subscriber would
                // drop the error and the back navigation.
                _events.subscriptionCount.first { it > 0 }
                _events.emit(EditPersonEvent.ShowError(application.getString(R.string.error_invalid_person)))
                _events.emit(EditPersonEvent.NavigateBack)
            }
        }
    }

    fun updateName(name: String) {
        // hasChanges is recomputed from the new state, so typing the original name back gives
        // false unless a relationship or thumbnail differs.
        _uiState.update { currentState ->
            val newState = currentState.copy(name = name)
            newState.copy(
                hasChanges = hasChanges(newState.name, newState.selectedRelationship, newState.selectedThumbnailFileId)
            )
        }
    }

    fun updateRelationship(relationship: Relationship) {
        _uiState.update { currentState ->
            val newState = currentState.copy(selectedRelationship = relationship)
            newState.copy(
                hasChanges = hasChanges(newState.name, newState.selectedRelationship, newState.selectedThumbnailFileId)
            )
        }
    }

    /**
     * Update the selected thumbnail face file ID and optionally the thumbnail URL
     */
    fun selectThumbnail(fileId: Long, thumbnailUrl: String? = null) {
        Timber.tag(TAG).d("selectThumbnail: fileId=$fileId, thumbnailUrl=$thumbnailUrl")
        // fileId is passed directly because currentState still holds the old selection, and any
        // non-null id makes hasChanges true.
        _uiState.update { currentState ->
            currentState.copy(
                selectedThumbnailFileId = fileId,
                selectedThumbnailUrl = thumbnailUrl,
                hasChanges = hasChanges(currentState.name, currentState.selectedRelationship, fileId)
            )
        }
    }

    /**
     * Example: original "Ann" with the same relationship and no thumbnail gives false, but
     * choosing any thumbnail, even the current one, gives true.
     */
    private fun hasChanges(name: String, relationship: Relationship?, thumbnailFileId: Long?): Boolean {
        // Check if any field has changed from original
        return name != originalName ||
                relationship != originalRelationship ||
                thumbnailFileId != null  // If thumbnail was selected, there are changes
    }

    fun saveChanges() {
        // The state is captured before the coroutine starts, so edits made during the save do not
        // change what is sent.
        val currentState = _uiState.value
        if (!currentState.hasChanges) {
            // No changes, just navigate back
            viewModelScope.launch {
                _events.emit(EditPersonEvent.NavigateBack)
            }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true) }

            // Pass null for a blank name and an unchanged relationship
            // Only send thumbnailFileId to API when user actually selected a new face
            val nameToSend = currentState.name.ifBlank { null }
            // A non-blank name is sent even when it equals the original, but the relationship is
            // sent only when it differs from the starting value.
            val relationshipToSend = if (currentState.selectedRelationship != originalRelationship) {
                currentState.selectedRelationship
            } else {
                null
            }
            val thumbnailFileIdToSend = currentState.selectedThumbnailFileId  // Send only if not null

            Timber.tag(TAG).d("Saving person changes: personId=$personId, name=$nameToSend, relationship=$relationshipToSend, thumbnailFileId=$thumbnailFileIdToSend")

            // Loading needs no action here because isSaving was already set before the call.
            updatePersonInfoUseCase(
                personId = personId,
                name = nameToSend,
                relationship = relationshipToSend,
                thumbnailFileId = thumbnailFileIdToSend
            ).collect { state ->
                when (state) {
                    is RequestState.Loading -> {
                        // Already handled isSaving state
                    }
                    is RequestState.Success -> {
                        val updatedPerson = state.data
                        // The returned id may differ from personId, and it reaches the screen only
                        // through SaveSuccess; this view model keeps the id it was created with.
                        val newPersonId = updatedPerson.id

                        Timber.tag(TAG).d("Person updated successfully: Old ID=$personId, New ID=$newPersonId")

                        _uiState.update {
                            it.copy(isSaving = false)
                        }

                        // ShowSuccess is emitted before SaveSuccess, so collectors receive the
                        // message before the result that carries the updated values.
                        _events.emit(
                            EditPersonEvent.ShowSuccess(
                                application.getString(R.string.people_updated)
                            )
                        )
                        _events.emit(
                            EditPersonEvent.SaveSuccess(
                                newPersonId = newPersonId,
                                newName = updatedPerson.name,
                                newThumbnailUrl = updatedPerson.thumbnailUrl,
                                newRelationshipValue = updatedPerson.relationship.value
                            )
                        )
                    }
                    is RequestState.Error -> {
                        // On failure isSaving is cleared and hasChanges is kept, so the same edits
                        // can be saved again.
                        Timber.tag(TAG).e("Failed to update person: ${state.message}")
                        _uiState.update {
                            it.copy(isSaving = false)
                        }
                        _events.emit(EditPersonEvent.ShowError(state.message))
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Load grouped faces count for this person
     */
    fun refreshGroupedFacesCount() {
        viewModelScope.launch {
            // Each call starts another collection, and a reload does not set isLoading to true
            // again; only init does that.
            getGroupedFacesUseCase(personId).collect { state ->
                when (state) {
                    is RequestState.Success -> {
                        // mergedChildrenCount = totalCount - 1 (exclude primary face)
                        val isGrouped = state.data.primaryFace.grouped
                        // Example: a grouped face with totalCount 4 gives 3, while totalCount 1
                        // gives 0 and falls back to groupedFaces.size; a face that is not grouped
                        // always gives 0.
                        val mergedCount = if (isGrouped) {
                            val count = (state.data.totalCount - 1).coerceAtLeast(0)
                            // Fallback: if count is not positive, use groupedFaces.size
                            if (count > 0) count else state.data.groupedFaces.size
                        } else {
                            0
                        }
                        Timber.tag(TAG).d("loadGroupedFacesCount: SUCCESS - isGrouped=$isGrouped, mergedChildren=$mergedCount (totalCount=${state.data.totalCount}, listSize=${state.data.groupedFaces.size})")
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                isGrouped = isGrouped,
                                groupedFacesCount = mergedCount
                            )
                        }
                    }
                    is RequestState.Error -> {
                        // Non-fatal error
                        Timber.tag(TAG).d("loadGroupedFacesCount: ERROR - ${state.message} (non-fatal)")
                        // An error clears only the loading flag, so isGrouped and the count keep
                        // their earlier values.
                        _uiState.update {
                            it.copy(isLoading = false)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    fun navigateToUnmergeFaces() {
        viewModelScope.launch {
            // This always sends the id taken from the navigation arguments, not an id returned by
            // a save.
            _events.emit(EditPersonEvent.NavigateToUnmergeFaces(personId))
        }
    }

    /**
     * Cancel discards the edits without calling the update use case.
     */
    fun cancel() {
        viewModelScope.launch {
            _events.emit(EditPersonEvent.NavigateBack)
        }
    }
}
