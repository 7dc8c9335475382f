package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PersonSearch
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PersonDetailViewModel
import com.obrono.gcloudbackup.util.toLocaleString

/**
 * Top bar title: the selection count in multi-select mode, otherwise the screen title.
 */
@Composable
internal fun PersonDetailTopBarTitle(
    isMultiSelectMode: State<Boolean>,
    selectedItemIds: State<Set<Long>>
) {
    Text(
        text = if (isMultiSelectMode.value) {
            stringResource(R.string.selected_count, selectedItemIds.value.size.toLocaleString())
        } else {
            stringResource(R.string.person_detail_title)
        },
        style = MaterialTheme.typography.titleLarge,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}

@Composable
internal fun PersonDetailNavigationIcon(onNavigateBack: () -> Unit) {
    IconButton(onClick = onNavigateBack) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.back)
        )
    }
}

/**
 * In multi-select mode a close action leaves the selection; otherwise an edit action opens the
 * person's edit screen and, once the person has loaded, a suggestions action opens the faces that
 * may be this person.
 */
@Composable
internal fun PersonDetailTopBarActions(
    isMultiSelectMode: State<Boolean>,
    viewModel: PersonDetailViewModel
) {
    if (isMultiSelectMode.value) {
        IconButton(onClick = { viewModel.exitSelectionMode() }) {
            Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(R.string.action_close))
        }
    } else {
        if (viewModel.uiState.collectAsState().value.person != null) {
            IconButton(onClick = { viewModel.navigateToSuggestedFaces() }) {
                Icon(imageVector = Icons.Default.PersonSearch, contentDescription = stringResource(R.string.suggested_faces_title))
            }
        }
        IconButton(onClick = { viewModel.navigateToEditPerson() }) {
            Icon(imageVector = Icons.Default.Edit, contentDescription = stringResource(R.string.action_edit))
        }
    }
}
