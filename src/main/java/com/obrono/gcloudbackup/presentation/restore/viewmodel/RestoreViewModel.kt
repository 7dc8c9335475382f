/*
 * Holds the restore screen's state in a private mutable flow and exposes it read-only. It starts
 * from the defaults, with loading true and no file types. On construction it replaces that state
 * with a fixed list of five categories and loading false.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.presentation.restore.model.FileType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class RestoreViewModel @Inject constructor() : ViewModel() {

    private val _uiState = MutableStateFlow(RestoreUiState())
    val uiState: StateFlow<RestoreUiState> = _uiState.asStateFlow()

    init {
        loadFileTypes()
    }

    private fun loadFileTypes() {
        viewModelScope.launch {
            // The whole state object is replaced, so the expired and out-of-storage flags are
            // reset to their false defaults here.
            _uiState.value = RestoreUiState(
                fileTypes = listOf(
                    FileType("Contacts", true, 0),
                    FileType("Call Logs", true, 0),
                    FileType("Messages", true, 0),
                    FileType("Documents", true, 0),
                    FileType("Music", true, 0)
                ),
                isLoading = false
            )
        }
    }
}
