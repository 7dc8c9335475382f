/*
 * Renders a padded, centered diagnostic column that shows the current updateState and
 * showForceUpdate values from a Hilt-provided ForceUpdateViewModel, with two buttons that call its
 * checkForAppUpdate and onUpdateClicked. Both flows are collected as Compose state, so the labels
 * recompose whenever either one emits.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * Test composable to verify force update functionality
 */
@Composable
fun ForceUpdateTest(
    modifier: Modifier = Modifier
) {
    // hiltViewModel reuses the same instance across recompositions for the current owner, so the
    // collected flows are not recreated.
    val forceUpdateViewModel: ForceUpdateViewModel = hiltViewModel()
    val showForceUpdate by forceUpdateViewModel.showForceUpdate.collectAsState()
    // updateState starts as RequestState.Loading and the view model never assigns it, so this
    // label keeps that initial value.
    val updateState by forceUpdateViewModel.updateState.collectAsState()

    Column(
        modifier = modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Force Update Test",
            style = MaterialTheme.typography.headlineMedium
        )
        
        Text(
            text = "Update State: $updateState",
            style = MaterialTheme.typography.bodyMedium
        )
        
        Text(
            text = "Show Force Update: $showForceUpdate",
            style = MaterialTheme.typography.bodyMedium
        )
        
        // checkForAppUpdate only logs and sets showForceUpdate to false, so the flag label stays
        // false after a press.
        Button(
            onClick = { forceUpdateViewModel.checkForAppUpdate() }
        ) {
            Text("Check for Force Update")
        }
        
        Button(
            onClick = { forceUpdateViewModel.onUpdateClicked() }
        ) {
            Text("Simulate Update Click")
        }
    }
}
