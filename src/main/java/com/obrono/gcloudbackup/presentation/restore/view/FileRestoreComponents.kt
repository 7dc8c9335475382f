package com.obrono.gcloudbackup.presentation.restore.view

import android.text.format.Formatter
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreViewModel

// Rows and action sheets of the music and documents restore lists.

/**
 * One file under its month: a tap opens its actions (or toggles it while selecting), the menu
 * button toggles it into the selection, and a long press starts selecting.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun TreeItemCard(
    item: RestoreItem,
    isTreeItemLast: Boolean,
    isSelected: Boolean,
    isMultiSelectionMode: Boolean,
    onClick: () -> Unit,
    onMenuClick: () -> Unit,
    onLongClick: () -> Unit
) {
    val context = LocalContext.current
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = if (isTreeItemLast) 8.dp else 0.dp)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface
        )
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (isMultiSelectionMode) {
                Icon(
                    imageVector = if (isSelected) Icons.Default.CheckBox else Icons.Default.CheckBoxOutlineBlank,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
            } else {
                Icon(item.icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(text = item.name, fontWeight = FontWeight.Medium, maxLines = 2)
                Text(
                    text = Formatter.formatShortFileSize(context, item.size),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            if (!isMultiSelectionMode) {
                IconButton(onClick = onMenuClick) {
                    Icon(Icons.Default.MoreVert, contentDescription = stringResource(R.string.restore_more_actions))
                }
            }
        }
    }
}

/**
 * A tap on a song: toggles it while selecting, else opens its actions sheet.
 */
internal class MusicRestoreItemClickAction(
    private val viewModel: MusicRestoreViewModel,
    private val item: RestoreItem,
    private val uiStateProvider: State<MusicRestoreUiState>,
    private val selectedMusic: MutableState<Any?>,
    private val showMusicActionsBottomSheet: MutableState<Any?>
) : () -> Unit {
    override fun invoke() {
        if (uiStateProvider.value.isMultiSelectionMode) {
            viewModel.toggleItemSelection(item.id)
        } else {
            selectedMusic.value = item
            showMusicActionsBottomSheet.value = true
        }
    }
}

/**
 * The song's menu button: selects it into a new selection.
 */
internal class MusicRestoreItemMenuAction(
    private val viewModel: MusicRestoreViewModel,
    private val item: RestoreItem
) : () -> Unit {
    override fun invoke() {
        viewModel.onItemLongPress(item.id)
    }
}

/**
 * A long press on a song starts selecting with it.
 */
internal class MusicRestoreItemLongPressAction(
    private val viewModel: MusicRestoreViewModel,
    private val item: RestoreItem
) : () -> Unit {
    override fun invoke() {
        viewModel.onItemLongPress(item.id)
    }
}

/**
 * One song in the music list.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun LazyItemScope.RestoreItemRow(
    item: RestoreItem,
    monthGroup: MonthGroup,
    uiState: State<MusicRestoreUiState>,
    viewModel: MusicRestoreViewModel,
    selectedMusic: MutableState<RestoreItem?>,
    showMusicActionsBottomSheet: MutableState<Boolean>
) {
    val content = remember(monthGroup, viewModel) {
        MusicRestoreItemsIndexedContent(
            monthGroup.items,
            monthGroup,
            uiState,
            viewModel,
            selectedMusic as MutableState<Any?>,
            showMusicActionsBottomSheet as MutableState<Any?>
        )
    }
    content.invoke(this, monthGroup.items.indexOf(item))
}

@Composable
private fun ActionRow(icon: ImageVector, label: String, busy: Boolean, enabled: Boolean, onClick: () -> Unit) {
    ListItem(
        modifier = Modifier.clickable(enabled = enabled, onClick = onClick),
        leadingContent = {
            if (busy) CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            else Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        },
        headlineContent = { Text(label) }
    )
}

@Composable
private fun ActionsHeader(title: String, subtitle: String) {
    Column(modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp)) {
        Text(text = title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, maxLines = 2)
        Text(text = subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
internal fun MultiSelectionMusicActionsContent(
    selectedCount: Int,
    totalSize: Long,
    state: MusicRestoreUiState,
    onRestoreSelected: () -> Unit,
    onDownloadSelected: () -> Unit,
    onClearSelection: () -> Unit
) {
    val context = LocalContext.current
    val busy = state.isRestoringMusic || state.isDownloadingMusic || state.isSharingMusic
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        ActionsHeader(
            stringResource(R.string.restore_selected_count, selectedCount),
            Formatter.formatShortFileSize(context, totalSize)
        )
        ActionRow(Icons.Default.Restore, stringResource(R.string.restore_action_restore_original), state.isRestoringMusic, !busy, onRestoreSelected)
        ActionRow(Icons.Default.Download, stringResource(R.string.restore_action_download), state.isDownloadingMusic, !busy, onDownloadSelected)
        // the caller's third action (MusicRestoreBottomSheetContent) is the batch share, under this name
        ActionRow(Icons.Default.Share, stringResource(R.string.restore_action_share), state.isSharingMusic, !busy, onClearSelection)
    }
}

@Composable
internal fun MusicActionsContent(
    music: RestoreItem,
    state: MusicRestoreUiState,
    onRestoreMusic: (RestoreItem) -> Unit,
    onDownloadMusic: (RestoreItem) -> Unit,
    onShareMusic: (RestoreItem) -> Unit
) {
    val context = LocalContext.current
    val busy = state.isRestoringMusic || state.isDownloadingMusic || state.isSharingMusic
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        ActionsHeader(music.name, Formatter.formatShortFileSize(context, music.size))
        ActionRow(Icons.Default.Restore, stringResource(R.string.restore_action_restore_original), state.isRestoringMusic && state.restoringMusicId == music.id, !busy) { onRestoreMusic(music) }
        ActionRow(Icons.Default.Download, stringResource(R.string.restore_action_download), state.isDownloadingMusic && state.downloadingMusicId == music.id, !busy) { onDownloadMusic(music) }
        ActionRow(Icons.Default.Share, stringResource(R.string.restore_action_share), state.isSharingMusic && state.sharingMusicId == music.id, !busy) { onShareMusic(music) }
    }
}

@Composable
internal fun MultiSelectionDocumentActionsContent(
    selectedCount: Int,
    totalSize: Long,
    currentUiState: DocumentsRestoreUiState,
    onRestoreClicked: () -> Unit,
    onDownloadClicked: () -> Unit,
    onShareClicked: () -> Unit
) {
    val context = LocalContext.current
    val busy = currentUiState.isRestoringDocument || currentUiState.isDownloadingDocument || currentUiState.isSharingDocument
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        ActionsHeader(
            stringResource(R.string.restore_selected_count, selectedCount),
            Formatter.formatShortFileSize(context, totalSize)
        )
        ActionRow(Icons.Default.Restore, stringResource(R.string.restore_action_restore_original), currentUiState.isRestoringDocument, !busy, onRestoreClicked)
        ActionRow(Icons.Default.Download, stringResource(R.string.restore_action_download), currentUiState.isDownloadingDocument, !busy, onDownloadClicked)
        ActionRow(Icons.Default.Share, stringResource(R.string.restore_action_share), currentUiState.isSharingDocument, !busy, onShareClicked)
    }
}

@Composable
internal fun DocumentActionsContent(
    document: RestoreItem,
    currentUiState: DocumentsRestoreUiState,
    onRestoreClicked: (RestoreItem) -> Unit,
    onDownloadClicked: (RestoreItem) -> Unit,
    onShareClicked: (RestoreItem) -> Unit
) {
    val context = LocalContext.current
    val busy = currentUiState.isRestoringDocument || currentUiState.isDownloadingDocument || currentUiState.isSharingDocument
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        ActionsHeader(document.name, Formatter.formatShortFileSize(context, document.size))
        ActionRow(Icons.Default.Restore, stringResource(R.string.restore_action_restore_original), currentUiState.isRestoringDocument && currentUiState.restoringDocumentId == document.id, !busy) { onRestoreClicked(document) }
        ActionRow(Icons.Default.Download, stringResource(R.string.restore_action_download), currentUiState.isDownloadingDocument && currentUiState.downloadingDocumentId == document.id, !busy) { onDownloadClicked(document) }
        ActionRow(Icons.Default.Share, stringResource(R.string.restore_action_share), currentUiState.isSharingDocument && currentUiState.sharingDocumentId == document.id, !busy) { onShareClicked(document) }
    }
}
