/*
 * Applies each emitted list of stored data selections to the view model's UI state, then asks the
 * view model to recompute the total selected size. An empty list produces in-memory defaults.
 * Otherwise each row is matched by its folderType string, and it checks its category only when the
 * row is selected and that category's permission flag is granted. Both paths set isInitialized,
 * the flag InitializedStatePredicate reads. Permission flags are only read here, so any flag still
 * false when a list arrives leaves its category unchecked.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import com.obrono.gcloudbackup.data.local.entity.DataSelectionEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

class DataSelectionsCollector(
    private val viewModel: DataSelectionViewModel
) : FlowCollector<List<DataSelectionEntity>> {
        /**
         * Runs once per emission and rebuilds checkbox state from the whole list rather than
         * merging with earlier lists, except that categories with no row keep their current
         * values.
         */
        override suspend fun emit(selections: List<DataSelectionEntity>){
            Timber.d("DataSelectionViewModel: Retrieved ${selections.size} data selections from database")

            // Log each selection from DB
            selections.forEach { selection ->
                Timber.d(
                    "DataSelectionViewModel: DB Selection - id=${selection.id}, folderType=${selection.folderType}, isSelected=${selection.isSelected}, onlyFromCamera=${selection.onlyFromCamera}"
                )
            }

            // If no selections exist yet, set default state based on permissions only (don't save to DB)
            if (selections.isEmpty()) {
                // Defaults live in UI state only. Since nothing is written, the database stays
                // empty, and each later empty emission rebuilds the same defaults.
                Timber.d("DataSelectionViewModel: No data selections found in DB, setting default UI state only (NOT saving to DB)")
                val currentState = viewModel._uiState.value
                // Only photos depends on a permission here: photosChecked copies
                // photosPermissionGranted from the snapshot, and every other category, including
                // the camera-only filters, starts unchecked.
                viewModel._uiState.update { state ->
                    state.copy(
                        photosChecked = currentState.photosPermissionGranted, // Default, but don't save
                        photosCameraOnly = false,
                        videosChecked = false,
                        videosCameraOnly = false,
                        musicChecked = false,
                        documentsChecked = false,
                        contactsChecked = false,
                        callLogsChecked = false,
                        messagesChecked = false,
                        isInitialized = true
                    )
                }
                Timber.d("DataSelectionViewModel: Default state set - photosChecked=${currentState.photosPermissionGranted} (based on permission)")
            } else {
                Timber.d("DataSelectionViewModel: Applying ${selections.size} data selections to UI state")
                // Permission flags for all rows come from this single snapshot, which is read
                // before any row is applied.
                val currentState = viewModel._uiState.value
                selections.forEach { selection ->
                    val isChecked = selection.isSelected == 1
                    Timber.d(
                        "DataSelectionViewModel: Applying selection - ${selection.folderType}: isSelected=$isChecked, onlyFromCamera=${selection.onlyFromCamera}"
                    )
                    // A folderType value not listed here, including one that differs only in case,
                    // matches no branch and is skipped. If two rows share a type, the later row
                    // wins because both write the same fields.
                    when (selection.folderType) {
                        "photos" -> {
                            // Example: isSelected=1 with photosPermissionGranted=false gives
                            // photosChecked=false, while photosCameraOnly still takes the row's
                            // onlyFromCamera value, because that field is not gated by permission.
                            val canBeChecked = isChecked && currentState.photosPermissionGranted
                            Timber.d("DataSelectionViewModel: Photos - isSelected=$isChecked, permissionGranted=${currentState.photosPermissionGranted}, canCheck=$canBeChecked")
                            // Each row is a separate state update, so observers can see rows
                            // applied one at a time before the final isInitialized update.
                            viewModel._uiState.update { state ->
                                state.copy(
                                    photosChecked = canBeChecked,
                                    photosCameraOnly = selection.onlyFromCamera == 1
                                )
                            }
                        }
                        "videos" -> {
                            val canBeChecked = isChecked && currentState.videosPermissionGranted
                            Timber.d("DataSelectionViewModel: Videos - isSelected=$isChecked, permissionGranted=${currentState.videosPermissionGranted}, canCheck=$canBeChecked")
                            viewModel._uiState.update { state ->
                                state.copy(
                                    videosChecked = canBeChecked,
                                    videosCameraOnly = selection.onlyFromCamera == 1
                                )
                            }
                        }
                        "music" -> {
                            // Music, documents, contacts, call logs and messages have no
                            // camera-only field, so only their checked flag is set.
                            val canBeChecked = isChecked && currentState.musicPermissionGranted
                            Timber.d("DataSelectionViewModel: Music - isSelected=$isChecked, permissionGranted=${currentState.musicPermissionGranted}, canCheck=$canBeChecked")
                            viewModel._uiState.update {
                                it.copy(musicChecked = canBeChecked)
                            }
                        }
                        "documents" -> {
                            val canBeChecked = isChecked && currentState.documentsPermissionGranted
                            Timber.d("DataSelectionViewModel: Documents - isSelected=$isChecked, permissionGranted=${currentState.documentsPermissionGranted}, canCheck=$canBeChecked")
                            viewModel._uiState.update {
                                it.copy(documentsChecked = canBeChecked)
                            }
                        }
                        "contacts" -> {
                            val canBeChecked = isChecked && currentState.contactsPermissionGranted
                            Timber.d("DataSelectionViewModel: Contacts - isSelected=$isChecked, permissionGranted=${currentState.contactsPermissionGranted}, canCheck=$canBeChecked")
                            viewModel._uiState.update {
                                it.copy(contactsChecked = canBeChecked)
                            }
                        }
                        "call_logs" -> {
                            // Call logs are gated on callLogsFullPermissionGranted rather than on
                            // a flag named after the category.
                            val canBeChecked = isChecked && currentState.callLogsFullPermissionGranted
                            Timber.d("DataSelectionViewModel: CallLogs - isSelected=$isChecked, permissionGranted=${currentState.callLogsFullPermissionGranted}, canCheck=$canBeChecked")
                            viewModel._uiState.update {
                                it.copy(callLogsChecked = canBeChecked)
                            }
                        }
                        "messages" -> {
                            val canBeChecked = isChecked && currentState.messagesPermissionGranted
                            Timber.d("DataSelectionViewModel: Messages - isSelected=$isChecked, permissionGranted=${currentState.messagesPermissionGranted}, canCheck=$canBeChecked")
                            viewModel._uiState.update {
                                it.copy(messagesChecked = canBeChecked)
                            }
                        }
                    }
                }
                // Mark as initialized after applying DB data
                viewModel._uiState.update { it.copy(isInitialized = true) }
                Timber.d("DataSelectionViewModel: UI state updated with data selections (filtered by permissions)")
            }

            // Calculate total selected size
            viewModel.calculateTotalSelectedSize()
        }
    }
