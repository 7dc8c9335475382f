/*
 * Draws the header of the contact preview screen: a top app bar whose title, navigation icon and
 * actions are handed to separate composables, followed by a search field that appears only under
 * certain load and selection conditions. The class holds State objects rather than plain values.
 * Each read of uiState.value and searchQuery.value inside invoke therefore subscribes this
 * composition, which redraws when the caller's state changes. The search text lives in the
 * caller-owned searchQuery, which both the text field and its trailing clear button receive, so
 * the text is kept while the field is hidden and shown again.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.obrono.gcloudbackup.presentation.restore.model.ContactPreviewLoadState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewViewModel

@Suppress("ModifierNotUsedAtRoot")
internal class ContactPreviewContent(
    private val uiState: State<ContactPreviewUiState>,
    private val viewModel: ContactPreviewViewModel,
    private val navController: NavController,
    private val searchQuery: MutableState<String>
) : @Composable () -> Unit {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke() {

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // All three app bar slots get the same uiState and viewModel instances this class was
            // built with, so they read one shared state rather than separate copies.
            TopAppBar(
                title = { TopBarTitle(uiState) },
                navigationIcon = { ContactPreviewNavigationIcon(uiState, viewModel, navController) },
                actions = {
                    ContactPreviewTopBarActions(
                        uiState = uiState,
                        viewModel = viewModel,
                        searchQuery = searchQuery
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface
                )
            )

            // The state is read once into a local, so the three conditions below all test the same
            // snapshot within this composition.
            val state = uiState.value
            // The search field is only shown for a loaded, non-empty list outside selection mode.
            if (
                (state.loadState is ContactPreviewLoadState.Success) &&
                state.contacts.isNotEmpty() &&
                !state.isSelectionMode
            ) {
                // This is a controlled field: it shows searchQuery.value, and each keystroke
                // writes back into that same state, so whoever owns searchQuery sees the query on
                // every change.
                OutlinedTextField(
                    value = searchQuery.value,
                    onValueChange = { searchQuery.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    placeholder = { SearchPlaceholder() },
                    leadingIcon = { SearchLeadingIcon() },
                    trailingIcon = { ContactPreviewClearSearchButton(searchQuery) },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        cursorColor = MaterialTheme.colorScheme.primary,
                        focusedBorderColor = MaterialTheme.colorScheme.primary,
                        unfocusedBorderColor = MaterialTheme.colorScheme.outline
                    )
                )
            }
        }
    }
}
