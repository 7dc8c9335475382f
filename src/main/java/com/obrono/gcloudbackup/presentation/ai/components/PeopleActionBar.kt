package com.obrono.gcloudbackup.presentation.ai.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallSplit
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MergeType
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.ai.viewmodel.HideActionState

/**
 * Bottom action bar of the People screen in selection mode. Edit needs exactly one person, merge
 * at least two; hide or unhide follows [hideActionState] (a mixed selection offers hide).
 */
@Composable
fun PeopleActionBar(
    isSelectionMode: Boolean,
    selectionCount: Int,
    onEditClick: () -> Unit,
    onUnmergeClick: () -> Unit,
    onCombineClick: () -> Unit,
    onHideClick: () -> Unit,
    onUnhideClick: () -> Unit,
    onDeleteClick: () -> Unit,
    isUnmergeEnabled: Boolean,
    hideActionState: HideActionState,
    modifier: Modifier = Modifier
) {
    if (!isSelectionMode) return
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 3.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            PeopleAction(Icons.Default.Edit, stringResource(R.string.action_edit), selectionCount == 1, onEditClick)
            if (isUnmergeEnabled) {
                PeopleAction(Icons.Default.CallSplit, stringResource(R.string.people_action_unmerge), true, onUnmergeClick)
            } else {
                PeopleAction(Icons.Default.MergeType, stringResource(R.string.people_action_merge), selectionCount >= 2, onCombineClick)
            }
            if (hideActionState == HideActionState.UNHIDE) {
                PeopleAction(Icons.Default.Visibility, stringResource(R.string.people_action_unhide), true, onUnhideClick)
            } else {
                PeopleAction(Icons.Default.VisibilityOff, stringResource(R.string.people_action_hide), true, onHideClick)
            }
            PeopleAction(Icons.Default.Delete, stringResource(R.string.action_delete), selectionCount > 0, onDeleteClick)
        }
    }
}

@Composable
private fun PeopleAction(icon: ImageVector, label: String, enabled: Boolean, onClick: () -> Unit) {
    TextButton(onClick = onClick, enabled = enabled) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(imageVector = icon, contentDescription = null)
            Text(text = label, style = MaterialTheme.typography.labelSmall)
        }
    }
}
