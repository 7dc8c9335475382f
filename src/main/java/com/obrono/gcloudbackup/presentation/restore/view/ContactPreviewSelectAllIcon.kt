/*
 * Draws the select-all icon: a filled checkbox when every contact is selected, otherwise an empty
 * one, with a matching accessibility label.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewUiState

@Composable
fun ContactPreviewSelectAllIcon(uiState: State<ContactPreviewUiState>) {
    Icon(
        imageVector = if (uiState.value.allSelected) Icons.Default.CheckBox else Icons.Default.CheckBoxOutlineBlank,
        contentDescription = if (uiState.value.allSelected) 
            stringResource(R.string.contact_deselect_all) 
        else 
            stringResource(R.string.contact_select_all)
    )
}
