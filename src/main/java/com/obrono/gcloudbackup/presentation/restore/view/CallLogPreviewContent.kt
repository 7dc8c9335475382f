/*
 * Builds the header of the call log preview screen: a top app bar and, below it, a search field.
 * Both react to uiState, and extra controls appear only once loading has succeeded with at least
 * one call log. The caller owns showFilterBottomSheet, selectedFilter and searchQuery as
 * MutableState holders, so writes made here reach the rest of the screen. Selection changes go to
 * the view model, and filteredIndices decides which rows the select-all toggle covers. Outside
 * selection mode the bar offers filter and select-mode buttons; inside it, a single select-all
 * toggle replaces them.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.obrono.gcloudbackup.presentation.restore.model.CallLogPreviewLoadState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogPreviewUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogPreviewViewModel

// Top bar and search field of the call log preview screen.
internal class CallLogPreviewContent(
    private val uiState: State<CallLogPreviewUiState>,
    private val viewModel: CallLogPreviewViewModel,
    private val navController: NavController,
    private val filteredIndices: Set<Int>,
    private val showFilterBottomSheet: MutableState<Boolean>,
    private val selectedFilter: MutableState<CallLogFilter>,
    private val searchQuery: MutableState<String>,
) {
    /**
     * Declared as an operator so a holder of this object can draw it by calling the instance like
     * a composable function. It must therefore run inside composition.
     */
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier) {
            @OptIn(ExperimentalMaterial3Api::class)
            TopAppBar(
                title = { CallLogPreviewTitle(uiState) },
                navigationIcon = {
                    CallLogPreviewNavigationIcon(
                        uiState = uiState,
                        viewModel = viewModel,
                        navController = navController,
                    )
                },
                actions = {
                    if (uiState.value.loadState is CallLogPreviewLoadState.Success && uiState.value.callLogs.isNotEmpty()) {
                        // In selection mode the filter and select-mode buttons are swapped for one
                        // toggle that acts on the rows currently shown.
                        if (uiState.value.isSelectionMode) {
                            // This is true only when every shown index is already selected. For
                            // example, with filtered {1, 3} and selected {1, 2, 3} it is true;
                            // with selected {1} it is false. An empty filteredIndices gives false,
                            // so the toggle then takes the select branch with an empty set.
                            val isAllSelected =
                                filteredIndices.isNotEmpty() &&
                                    filteredIndices.all { it in uiState.value.selectedCallLogIndices }
                            IconButton(
                                onClick = {
                                    if (isAllSelected) {
                                        // Called with no indices, unlike the select branch below,
                                        // which passes the filtered set.
                                        viewModel.deselectAllCallLogs()
                                    } else {
                                        // Passes only the visible indices, so rows hidden by the
                                        // current filter or search are not selected here.
                                        viewModel.selectAllCallLogs(filteredIndices)
                                    }
                                },
                            ) {
                                CallLogPreviewSelectionIcon(isAllSelected = isAllSelected)
                            }
                        } else {
                            // Remembered with no key, so the lambda is built once. It keeps the
                            // showFilterBottomSheet holder captured at first composition and
                            // writes to that holder's value.
                            val showFilterSheet = remember { { showFilterBottomSheet.value = true } }
                            // Keyed on viewModel, so a new view model instance gets a fresh
                            // lambda.
                            val startSelectionMode = remember(viewModel) {
                                {
                                    // The search field is hidden in selection mode, so the query
                                    // is cleared first rather than left active with no visible
                                    // field to change it.
                                    searchQuery.value = ""
                                    viewModel.toggleSelectionMode()
                                }
                            }
                            IconButton(onClick = showFilterSheet) {
                                // The icon receives the filter holder so it can reflect the chosen
                                // filter.
                                CallLogPreviewFilterIcon(selectedFilter = selectedFilter)
                            }
                            // This button enters selection mode (checklist icon); the search
                            // field below the bar does the searching.
                            IconButton(onClick = startSelectionMode) {
                                CallLogPreviewSelectModeIcon()
                            }
                        }
                    }
                },
                colors =
                    TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
                        titleContentColor = MaterialTheme.colorScheme.onSurface,
                    ),
            )

            // This repeats the action-bar condition and adds a check that selection mode is off,
            // so the search field and the selection toggle never show at the same time.
            if (uiState.value.loadState is CallLogPreviewLoadState.Success &&
                uiState.value.callLogs.isNotEmpty() &&
                !uiState.value.isSelectionMode
            ) {
                OutlinedTextField(
                    value = searchQuery.value,
                    onValueChange = remember { { searchQuery.value = it } },
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                    placeholder = { CallLogPreviewPlaceholder() },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    colors =
                        OutlinedTextFieldDefaults.colors(
                            cursorColor = MaterialTheme.colorScheme.primary,
                            focusedBorderColor = MaterialTheme.colorScheme.primary,
                            unfocusedBorderColor = MaterialTheme.colorScheme.outline,
                        ),
                    leadingIcon = { CallLogPreviewLeadingIcon() },
                    trailingIcon = {
                        if (searchQuery.value.isNotEmpty()) {
                            // The clear button appears only while the query is non-empty, and
                            // pressing it writes an empty string back into the shared holder.
                            IconButton(onClick = remember { { searchQuery.value = "" } }) {
                                CallLogPreviewClearIcon()
                            }
                        }
                    },
                )
            }
        }
    }
}
