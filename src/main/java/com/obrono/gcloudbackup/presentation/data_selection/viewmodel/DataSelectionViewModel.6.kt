package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.local.entity.DataSelectionEntity
import com.obrono.gcloudbackup.domain.usecase.dataselection.GetDataSelectionsFromDatabaseUseCase
import com.obrono.gcloudbackup.domain.usecase.dataselection.SaveDataSelectionsUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * This ViewModel validates the selection and the permissions, then stores seven fixed rows with
 * ids 1 to 7. It syncs only on change and always marks onboarding finished on success.
 */
class DataSelectionViewModel(
    private val saveDataSelectionsUseCase: SaveDataSelectionsUseCase,
    private val getDataSelectionsFromDatabaseUseCase: GetDataSelectionsFromDatabaseUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val context: Context
) : ViewModel() {

    private val _uiState = MutableStateFlow(DataSelectionUiState())
    fun saveSelections() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }

            try {
                // The state is read once here, so toggles made while this coroutine runs are not
                // seen by validation or by the rows built below.
                val currentState = _uiState.value

                // Validation: At least one data type must be selected
                if (!currentState.photosChecked && !currentState.videosChecked &&
                    !currentState.musicChecked && !currentState.documentsChecked &&
                    !currentState.contactsChecked && !currentState.callLogsChecked &&
                    !currentState.messagesChecked) {

                    val errorMessage = context.getString(R.string.select_at_least_one_data_type)
                    // viewModelScope runs on the main dispatcher, which Toast requires.
                    android.widget.Toast.makeText(context, errorMessage, android.widget.Toast.LENGTH_SHORT).show()

                    _uiState.update { it.copy(isLoading = false) }
                    return@launch
                }

                // Permission validation: every selected data type needs its permission granted
                val missingPermissions = mutableListOf<String>()

                // Only types that are checked and lack permission are listed. An unchecked type
                // never blocks saving, whatever its permission state.
                if (currentState.photosChecked && !currentState.photosPermissionGranted) {
                    missingPermissions.add(context.getString(R.string.data_selection_photos))
                }
                if (currentState.videosChecked && !currentState.videosPermissionGranted) {
                    missingPermissions.add(context.getString(R.string.data_selection_videos))
                }
                if (currentState.musicChecked && !currentState.musicPermissionGranted) {
                    missingPermissions.add(context.getString(R.string.data_selection_music))
                }
                if (currentState.documentsChecked && !currentState.documentsPermissionGranted) {
                    missingPermissions.add(context.getString(R.string.data_selection_documents))
                }
                if (currentState.contactsChecked && !currentState.contactsPermissionGranted) {
                    missingPermissions.add(context.getString(R.string.data_selection_contacts))
                }
                // Call logs are gated on callLogsFullPermissionGranted rather than a plain granted
                // flag, unlike the other types.
                if (currentState.callLogsChecked && !currentState.callLogsFullPermissionGranted) {
                    missingPermissions.add(context.getString(R.string.data_selection_call_logs))
                }
                if (currentState.messagesChecked && !currentState.messagesPermissionGranted) {
                    missingPermissions.add(context.getString(R.string.data_selection_messages))
                }

                if (missingPermissions.isNotEmpty()) {
                    // The names are joined in check order, e.g. photos and messages missing gives
                    // "Photos, Messages" in the format argument.
                    val permissionErrorMessage = context.getString(R.string.data_selection_missing_permissions, missingPermissions.joinToString(", "))

                    android.widget.Toast.makeText(
                        context,
                        permissionErrorMessage,
                        android.widget.Toast.LENGTH_LONG
                    ).show()

                    _uiState.update { it.copy(isLoading = false) }
                    return@launch
                }
                
                // Get current data selections from database
                val currentSelections = getDataSelectionsFromDatabaseUseCase().first()
                Timber.d("DataSelectionViewModel: Current DB has ${currentSelections.size} selections")

                // Create new data selections based on current UI state
                // (permissions already checked above)
                val dataSelections = listOf(
                    DataSelectionEntity(
                        id = 1,
                        folderType = "photos",
                        isSelected = if (currentState.photosChecked) 1 else 0,
                        onlyFromCamera = if (currentState.photosCameraOnly) 1 else 0
                    ),
                    DataSelectionEntity(
                        id = 2,
                        folderType = "videos",
                        isSelected = if (currentState.videosChecked) 1 else 0,
                        onlyFromCamera = if (currentState.videosCameraOnly) 1 else 0
                    ),
                    DataSelectionEntity(
                        id = 3,
                        folderType = "music",
                        isSelected = if (currentState.musicChecked) 1 else 0,
                        onlyFromCamera = 0
                    ),
                    DataSelectionEntity(
                        id = 4,
                        folderType = "documents",
                        isSelected = if (currentState.documentsChecked) 1 else 0,
                        onlyFromCamera = 0
                    ),
                    DataSelectionEntity(
                        id = 5,
                        folderType = "contacts",
                        isSelected = if (currentState.contactsChecked) 1 else 0,
                        onlyFromCamera = 0
                    ),
                    DataSelectionEntity(
                        id = 6,
                        folderType = "call_logs",
                        isSelected = if (currentState.callLogsChecked) 1 else 0,
                        onlyFromCamera = 0
                    ),
                    DataSelectionEntity(
                        id = 7,
                        folderType = "messages",
                        isSelected = if (currentState.messagesChecked) 1 else 0,
                        onlyFromCamera = 0
                    )
                )

                Timber.d("DataSelectionViewModel: Creating new selections from UI state")
                for (selection in dataSelections) {
                    Timber.d("DataSelectionViewModel: New selection - ${selection.folderType}: isSelected=${selection.isSelected}, onlyFromCamera=${selection.onlyFromCamera}")
                }

                // Compare current selections with new selections
                val hasChanged = compareDataSelections(currentSelections, dataSelections)

                // Saving, server sync and both flags happen only when the stored rows differ from
                // the UI. Re-saving an unchanged selection writes none of them.
                if (hasChanged) {
                    Timber.d("DataSelectionViewModel: Data selection settings changed, saving to database")

                    // Save to database
                    saveDataSelectionsUseCase(dataSelections)

                    // Read back from database to verify
                    val savedSelections = getDataSelectionsFromDatabaseUseCase().first()
                    Timber.d("DataSelectionViewModel: After save, DB has ${savedSelections.size} selections")
                    for (selection in savedSelections) {
                        Timber.d("DataSelectionViewModel: Verified saved - ${selection.folderType}: isSelected=${selection.isSelected}, onlyFromCamera=${selection.onlyFromCamera}")
                    }

                    // Sync to server
                    syncDataSelectionsToServer(dataSelections)

                    // Set cleanup flag for the next scanner run
                    setPreferenceUseCase("scanner_pending_files_cleanup_needed", true)
                    Timber.d("DataSelectionViewModel: Set pending files cleanup flag for next scanner run")

                    // Set flag to notify that the data selection changed
                    setDataSelectionChangedFlag()

                } else {
                    Timber.d("DataSelectionViewModel: No changes detected in data selection settings, skipping save")
                }

                // Mark data selection as completed
                setPreferenceUseCase("data_selection_completed", true)
                Timber.d("DataSelectionViewModel: Marked data selection as completed")

                // Mark first launch as completed
                setPreferenceUseCase("is_first_launch", false)
                Timber.i("DataSelectionViewModel: First launch completed - marked in preferences")

                // saveCompleted is set only on this path. Validation failures and exceptions leave
                // it false.
                _uiState.update {
                    it.copy(
                        saveCompleted = true
                    )
                }

            } catch (e: Exception) {
                // Any exception from the use cases lands here, including failures from the server
                // sync.
                Timber.e(e, "DataSelectionViewModel: Error saving data selections")

                val errorMessage = context.getString(R.string.data_selection_save_error, e.message)
                android.widget.Toast.makeText(context, errorMessage, android.widget.Toast.LENGTH_SHORT).show()
            } finally {
                // This clears loading on every exit, including both early returns from validation
                // and the catch path.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

}
