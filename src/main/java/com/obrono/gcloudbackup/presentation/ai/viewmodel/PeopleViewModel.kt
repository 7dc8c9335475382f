package com.obrono.gcloudbackup.presentation.ai.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.domain.model.ai.PersonListResult
import com.obrono.gcloudbackup.domain.model.ai.Relationship
import com.obrono.gcloudbackup.domain.usecase.ai.CombinePersonsUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.DeleteGroupUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.DeletePersonsUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.GetGroupedFacesUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.GetPersonListUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.SetPersonHiddenUseCase
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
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
 * ViewModel for the People screen - loads persons and manages person selection and actions.
 * Supports up to 50 persons selection for merge/delete operations.
 */
class PeopleViewModel @Inject constructor(
    internal val application: Application,
    private val getPersonListUseCase: GetPersonListUseCase,
    private val combinePersonsUseCase: CombinePersonsUseCase,
    private val setPersonHiddenUseCase: SetPersonHiddenUseCase,
    private val deletePersonsUseCase: DeletePersonsUseCase,
    private val deleteGroupUseCase: DeleteGroupUseCase,
    private val getGroupedFacesUseCase: GetGroupedFacesUseCase
) : ViewModel() {

    companion object {
        private const val TAG = "PeopleVM"
        private const val PAGE_SIZE = 40
        private const val MAX_FACE_SELECTION = 50 // Max faces selectable per operation
        private const val GROUP_DELETE_BATCH = 50 // Batch size for group deletion
    }

    internal val _uiState = MutableStateFlow(PeopleUiState())
    val uiState: StateFlow<PeopleUiState> = _uiState.asStateFlow()

    /**
     * No replay and no buffer: emit waits for active collectors, and an event emitted while
     * nothing collects is lost.
     */
    internal val _events = MutableSharedFlow<PeopleEvent>()
    val events: SharedFlow<PeopleEvent> = _events.asSharedFlow()

    private var searchJob: Job? = null

    private var loadJob: Job? = null

    init {
        loadPersons()
    }

    // ========== Loading Operations ==========

    /**
     * Load persons with optional search filter.
     */
    fun loadPersons(showRefreshIndicator: Boolean = false) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // A blank or whitespace-only query is sent as no filter at all.
            val query = _uiState.value.searchQuery.ifBlank { null }
            // Only pass the hidden flag when hidden faces should be shown.
            val hiddenParam = if (_uiState.value.showHiddenFaces) true else null
            
            // A full-screen loading state only appears when the list is empty; otherwise the
            // current list stays visible while reloading.
            if (showRefreshIndicator) {
                _uiState.update { it.copy(isRefreshing = true, error = null) }
            } else if (_uiState.value.persons.isEmpty()) {
                _uiState.update { it.copy(isLoading = true, error = null) }
            }
            
            getPersonListUseCase(
                limit = PAGE_SIZE,
                search = query,
                showHiddenFaces = hiddenParam
            ).collect(LoadPersonsCollector(this@PeopleViewModel))
        }
    }

    /**
     * Load more persons (for infinite scrolling).
     */
    fun loadMorePersons() {
        val state = _uiState.value
        // One page load at a time. A null nextMarker or false hasMore means there is no further
        // page, so nothing is requested.
        if (state.isLoadingMore || !state.hasMore || state.nextMarker == null) return
        
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingMore = true) }
            // Query and hidden filter come from the same snapshot as nextMarker, so the next page
            // is asked for under the filters that produced the marker.
            val query = state.searchQuery.ifBlank { null }
            val hiddenParam = if (state.showHiddenFaces) true else null
            
            getPersonListUseCase(
                limit = PAGE_SIZE,
                nextMarker = state.nextMarker,
                search = query,
                showHiddenFaces = hiddenParam
            ).collect(LoadMorePersonsCollector(this@PeopleViewModel))
        }
    }

    // ========== Search Operations ==========

    /**
     * Update search query and reload.
     * Uses a small debounce to avoid excessive API calls.
     */
    fun updateSearchQuery(query: String) {
        // The query is stored before reloading because loadPersons reads the filter from state,
        // not from a parameter.
        _uiState.update { it.copy(searchQuery = query) }
        
        // Simple debounce using cancel and delay
        searchJob?.cancel()
        loadJob?.cancel()
        // Clearing the search reloads at once with no debounce. Cancelling searchJob stops a
        // reload still waiting in delay, and cancelling loadJob stops a load already started by
        // loadPersons.
        if (query.isBlank()) {
            loadPersons()
        } else {
            searchJob = viewModelScope.launch {
                delay(300) // 300ms debounce
                loadPersons()
            }
        }
    }

    /**
     * Toggle show/hide hidden faces.
     */
    fun toggleShowHiddenFaces() {
        // The flag is flipped before the reload so loadPersons picks up the new value.
        _uiState.update { it.copy(showHiddenFaces = !it.showHiddenFaces) }
        loadPersons()
    }

    // ========== Selection Operations ==========

    /**
     * Handle tap on a person item.
     * In selection mode, toggles the person's selection state.
     * In normal mode, navigates to the person detail screen.
     */
    fun onPersonClick(person: Person) {
        if (_uiState.value.isSelectionMode) {
            // In selection mode - just toggle (limit is checked in togglePersonSelection)
            togglePersonSelection(person.id)
        } else {
            viewModelScope.launch {
                _events.emit(PeopleEvent.NavigateToPersonDetail(person))
            }
        }
    }

    /**
     * Handle long-press on a person item.
     * Enters selection mode and selects the person (max 50 selectable).
     */
    fun onPersonLongClick(person: Person) {
        val currentState = _uiState.value
        // Only allow entering selection mode if under limit
        if (!currentState.selectedPersonIds.contains(person.id) && 
            currentState.selectedPersonIds.size >= MAX_FACE_SELECTION) {
            viewModelScope.launch {
                _events.emit(PeopleEvent.ShowError(application.getString(R.string.toast_max_selection_reached, MAX_FACE_SELECTION.toString())))
            }
            return
        }
        
        // Set plus is idempotent, so a long-press on a selected person keeps it selected rather
        // than toggling it off.
        _uiState.update { state ->
            val newSelection = state.selectedPersonIds + person.id
            state.copy(
                isSelectionMode = true,
                selectedPersonIds = newSelection
            ).withRecomputedHideAction()
        }
    }

    /**
     * Toggle selection of a person (max 50).
     */
    fun togglePersonSelection(personId: Long) {
        val currentState = _uiState.value
        
        // Check if trying to add when at limit
        if (!currentState.selectedPersonIds.contains(personId) && 
            currentState.selectedPersonIds.size >= MAX_FACE_SELECTION) {
            viewModelScope.launch {
                _events.emit(PeopleEvent.ShowError(application.getString(R.string.toast_max_selection_reached, MAX_FACE_SELECTION.toString())))
            }
            return
        }
        
        _uiState.update { state ->
            val newSelection = if (personId in state.selectedPersonIds) {
                state.selectedPersonIds - personId
            } else {
                state.selectedPersonIds + personId
            }
            
            // Exit selection mode if no more selections
            val stillInSelectionMode = newSelection.isNotEmpty()
            
            state.copy(
                isSelectionMode = stillInSelectionMode,
                selectedPersonIds = newSelection
            ).withRecomputedHideAction()
        }
    }

    /**
     * Cancel selection mode and clear selections.
     */
    fun cancelSelection() {
        _uiState.update { 
            it.copy(isSelectionMode = false, selectedPersonIds = emptySet()).withRecomputedHideAction()
        }
    }

    /**
     * Navigate to edit mode for the selected single person (Edit button).
     */
    fun editSelectedPerson() {
        val state = _uiState.value
        if (state.selectedPersonIds.size == 1) {
            val selectedId = state.selectedPersonIds.first()
            state.persons.find { it.id == selectedId }?.let { person ->
                viewModelScope.launch {
                    _events.emit(PeopleEvent.NavigateToEditPerson(person))
                }
                // Selection is cleared right away; the person was already captured, so the
                // navigation event is unaffected.
                cancelSelection()
            }
        }
    }

    /**
     * Open the "unmerge grouped faces" flow for the selected grouped person.
     * Allowed for a single grouped selection only.
     */
    fun onUnmergeClick() {
        val state = _uiState.value
        // Exactly one selected person that is loaded and grouped; anything else returns without
        // feedback.
        if (state.selectedPersonIds.size != 1) return
        val selectedId = state.selectedPersonIds.first()
        val selectedPerson = state.persons.find { it.id == selectedId } ?: return
        if (!selectedPerson.grouped) return
        viewModelScope.launch {
            _events.emit(PeopleEvent.NavigateToUnmergeFaces(selectedId))
        }
        cancelSelection()
    }

    /**
     * Whether the Unmerge button should be enabled by the UI: exactly one
     * selected person and it is a grouped identity.
     */
    fun isUnmergeEnabled(): Boolean {
        val state = _uiState.value
        if (state.selectedPersonIds.size != 1) return false
        val selectedId = state.selectedPersonIds.first()
        return state.persons.find { it.id == selectedId }?.grouped == true
    }

    /**
     * Combine selected persons (merge action, max 50 per operation).
     */
    fun combineSelectedPersons() {
        // With selections built by Set plus and minus, which keep insertion order, the primary is
        // the earliest selected person still in the selection.
        val selectedIds = _uiState.value.selectedPersonIds.toList()
        // Merging needs at least two persons.
        if (selectedIds.size < 2) return
        
        viewModelScope.launch {
            _uiState.update { it.copy(isCombining = true) }
            
            // First person is the primary, rest are secondary.
            val primary = selectedIds.first()
            val secondary = selectedIds.drop(1)
            
            combinePersonsUseCase(primary, secondary)
                .collect(SelectedPersonsCombineCollector(selectedIds, this@PeopleViewModel))
        }
    }

    /**
     * Hide or unhide the selected person(s).
     * After success the selection is cleared and the list is reloaded.
     *
     * @param hidden true to hide, false to unhide
     */
    fun setSelectedPersonsHidden(hidden: Boolean) {
        val selectedIds = _uiState.value.selectedPersonIds.toList()
        if (selectedIds.isEmpty()) return
        
        viewModelScope.launch {
            _uiState.update { it.copy(isHiding = true) }

            val successRef = Ref.IntRef()
            val failRef = Ref.IntRef()

            // Persons are updated one at a time, and each one counts as a success or a failure on
            // its own. With 5 selected and 2 failing, both a success message for 3 and an error
            // for 2 are emitted.
            for (personId in selectedIds) {
                setPersonHiddenUseCase(personId, hidden)
                    .collect(SetSelectedPersonsHiddenCollector(successRef, failRef))
            }
            val successCount = successRef.element
            val failCount = failRef.element

            _uiState.update { it.copy(isHiding = false) }

            // The selection is cleared and the list reloaded only if at least one update
            // succeeded; if all failed, the selection stays for a retry.
            if (successCount > 0) {
                Timber.tag(TAG).d("setSelectedPersonsHidden(hidden=$hidden): success=$successCount")
                val msg = if (hidden) {
                    application.getString(R.string.people_hidden_success, successCount)
                } else {
                    // The count is passed both as the plural quantity and as the format argument.
                    application.resources.getQuantityString(
                        R.plurals.people_unhidden_success,
                        successCount,
                        successCount
                    )
                }
                _events.emit(PeopleEvent.ShowSuccess(msg))
                cancelSelection()
                loadPersons()
            }

            if (failCount > 0) {
                val msg = if (hidden) {
                    application.getString(R.string.people_hide_failed, failCount)
                } else {
                    application.resources.getQuantityString(
                        R.plurals.people_unhide_failed,
                        failCount,
                        failCount
                    )
                }
                _events.emit(PeopleEvent.ShowError(msg))
            }
        }
    }

    /**
     * Show the delete confirmation for the selected persons.
     */
    fun onDeleteClicked() {
        // Check if any selected person is grouped
        val selectedIds = _uiState.value.selectedPersonIds
        // Selected IDs that are not in the loaded list are ignored.
        val selectedPersons = _uiState.value.persons.filter { it.id in selectedIds }
        
        val groupedSelected = selectedPersons.filter { it.grouped }
        
        // Only a single grouped selection gets the grouped dialog. Several grouped persons, or
        // grouped mixed with others, go to the general dialog, and deleteSelectedPersons splits
        // them there.
        if (selectedPersons.size == 1 && groupedSelected.size == 1) {
            // Single grouped person: show grouped delete dialog
            prepareGroupedDeleteDialog(groupedSelected.first())
        } else {
            // Mix or all non-grouped :
            // For non-grouped we use bulk delete.
            // For grouped we use group delete.
            _uiState.update { it.copy(showStandardDeleteDialog = true) }
        }
    }

    /**
     * Prepare grouped delete dialog by fetching group faces for preview.
     */
    private fun prepareGroupedDeleteDialog(person: Person) {
        viewModelScope.launch {
            // A progress state is shown while the group size is fetched; the collector then opens
            // the grouped dialog or falls back to the standard one.
            _uiState.update { 
                it.copy(isPreparingGroupedDelete = true) 
            }
            
            getGroupedFacesUseCase(person.id, 1)
                .collect(PrepareGroupedDeleteDialogCollector(person, this@PeopleViewModel))
        }
    }

    /**
     * Dismiss all delete dialogs.
     */
    fun dismissDeleteDialogs() {
        _uiState.update { it.copy(showStandardDeleteDialog = false, groupedDeleteDialog = null) }
    }

    /**
     * Execute deletion of selected persons.
     */
    fun deleteSelectedPersons() {
        // Only selected persons present in the loaded list are deleted.
        val selectedPersons = _uiState.value.persons.filter { it.id in _uiState.value.selectedPersonIds }
        if (selectedPersons.isEmpty()) return
        
        val nonGrouped = selectedPersons.filter { !it.grouped }
        val grouped = selectedPersons.filter { it.grouped }
        
        Timber.tag(TAG).d("deleteSelectedPersons: bulk=${nonGrouped.size} groups=${grouped.size}")
        
        viewModelScope.launch {
            _uiState.update { it.copy(isDeleting = true, showStandardDeleteDialog = false, groupedDeleteDialog = null) }
            
            // Bulk and group deletes run concurrently, grouped ones in chunks of
            // 50. If either throws, the others are cancelled and nothing below runs.
            val (successCount, failCount) = coroutineScope {
                DeleteSelectedPersonsTask(nonGrouped, grouped, this@PeopleViewModel)(this)
            }
            
            Timber.tag(TAG).d("deleteSelectedPersons: DONE - totalDeleted=$successCount, totalFailed=$failCount")
            _uiState.update { it.copy(isDeleting = false) }
            
            if (successCount > 0) {
                val message = application.getString(R.string.people_deleted_success, successCount)
                _events.emit(PeopleEvent.ShowSuccess(message))
            }
            if (failCount > 0) {
                val message = application.getString(R.string.people_delete_failed, failCount)
                _events.emit(PeopleEvent.ShowError(message))
            }
            
            // Unlike hiding, the selection is cleared and the list reloaded whatever the outcome.
            cancelSelection()
            loadPersons()
        }
    }

    /**
     * Bulk-delete non-grouped persons.
     * Returns the (deleted, failed) counts.
     */
    internal suspend fun runBulkDelete(ids: List<Long>): Pair<Int, Int> {
        val deleted = Ref.IntRef()
        val failed = Ref.IntRef()
        deletePersonsUseCase(ids).collect(RunBulkDeleteCollector(deleted, failed, ids))
        return deleted.element to failed.element
    }
    
    /**
     * Delete the groups with the given primary IDs.
     * Returns the (deleted, failed) counts.
     */
    internal suspend fun runGroupDelete(primaryIds: List<Long>): Pair<Int, Int> {
        // An empty ID list returns (0, 0) without calling the use case.
        if (primaryIds.isEmpty()) return 0 to 0
        val deleted = Ref.IntRef()
        val failed = Ref.IntRef()
        deleteGroupUseCase(primaryIds).collect(RunGroupDeleteCollector(primaryIds, deleted, failed))
        return deleted.element to failed.element
    }

    // ========== Refresh ==========

    /**
     * Refresh person list (pull-to-refresh).
     */
    fun refresh() {
        // Pull-to-refresh drops any selection before reloading.
        cancelSelection()
        loadPersons(showRefreshIndicator = true)
    }

    /**
     * Update a person in-place after editing (name, relationship, or ID change).
     * Avoids full list reload for instant UI feedback.
     * @param oldPersonId The original person ID before the edit
     * @param newPersonId The new person ID from the API response (may differ if ID changed)
     * @param newName The updated name (null to keep existing)
     * @param newThumbnailUrl The new thumbnail URL (null to keep existing)
     * @param newRelationshipValue The new relationship value (null to keep existing)
     */
    fun updatePersonInPlace(
        oldPersonId: Long,
        newPersonId: Long,
        newName: String?,
        newThumbnailUrl: String?,
        newRelationshipValue: Int? = null
    ) {
        _uiState.update { state ->
            val updatedPersons = state.persons.map { person ->
                if (person.id == oldPersonId) {
                    // Only the first matching entry in the list is updated; the ID itself may
                    // change to newPersonId.
                    person.copy(
                        id = newPersonId,
                        name = newName ?: person.name,
                        relationship = if (newRelationshipValue != null) Relationship.fromValue(newRelationshipValue) else person.relationship,
                        thumbnailUrl = newThumbnailUrl ?: person.thumbnailUrl
                    )
                } else person
            }
            // The hide action is recomputed because the edited person's data has changed.
            state.copy(persons = updatedPersons).withRecomputedHideAction()
        }
        Timber.d("Updated person in-place: oldId=$oldPersonId, newId=$newPersonId, name=$newName")
    }

    // ========== Hide-action state ==========

    /**
     * Attach a freshly-recomputed [HideActionState] to this copy, based on
     * the current selection and the hidden flags of the selected persons.
     */
    internal fun PeopleUiState.withRecomputedHideAction(): PeopleUiState =
        copy(hideActionState = computeHideActionState(persons, selectedPersonIds))

    /**
     * Recompute [PeopleUiState.hideActionState] from the current
     * selection and the hidden state of each selected person.
     */
    private fun computeHideActionState(
        persons: List<Person>,
        selectedIds: Set<Long>
    ): HideActionState {
        if (selectedIds.isEmpty()) return HideActionState.HIDE
        val selected = persons.filter { it.id in selectedIds }
        // Selected IDs with no loaded person fall back to HIDE.
        if (selected.isEmpty()) return HideActionState.HIDE

        val anyHidden = selected.any { it.hidden }
        val allHidden = selected.all { it.hidden }
        // Example: two selected persons, one hidden, give MIXED; both hidden give UNHIDE; neither
        // hidden gives HIDE.
        return when {
            !anyHidden -> HideActionState.HIDE
            allHidden -> HideActionState.UNHIDE
            else -> HideActionState.MIXED
        }
    }

    /**
     * Collects loadPersons() results for the People screen.
     */
    private class LoadPersonsCollector(
        private val viewModel: PeopleViewModel
    ) : FlowCollector<RequestState<PersonListResult>> {
        override suspend fun emit(value: RequestState<PersonListResult>) {
            when (value) {
                is RequestState.Success -> {
                    Timber.tag("PeopleVM").d("Loaded ${value.data.persons.size} persons")
                    // The whole list is replaced by this result, and the marker, hasMore and
                    // totalCount are reset from it. Both isLoading and isRefreshing are cleared.
                    viewModel._uiState.update {
                        with(viewModel) {
                            it.copy(
                                persons = value.data.persons,
                                isLoading = false,
                                isRefreshing = false,
                                hasMore = value.data.hasMore,
                                nextMarker = value.data.nextMarker,
                                totalCount = value.data.totalCount
                            ).withRecomputedHideAction()
                        }
                    }
                }

                is RequestState.Error -> {
                    Timber.tag("PeopleVM").e("Failed to load persons: ${value.message}")
                    // Unlike load-more, the error is stored in state. The persons already shown are
                    // kept.
                    viewModel._uiState.update { it.copy(isLoading = false, isRefreshing = false, error = value.message) }
                }
                is RequestState.Loading, RequestState.Idle -> Unit
            }
        }
    }
}
