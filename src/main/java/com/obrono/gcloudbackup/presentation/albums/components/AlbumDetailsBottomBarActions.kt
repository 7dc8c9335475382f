/*
 * Renders the bottom action bar of an album details screen in one of two layouts, chosen by
 * selectionMode. In selection mode it offers share, remove-from-album, download and more actions,
 * and each reports a fixed string key through onMultiSelectAction. The remove and more actions are
 * left out when isSharedAlbum is true. Otherwise it offers share, add media and edit, each wired
 * to its own callback. Every tap plays a long-press haptic before its callback, and each action is
 * a weight-1 column of icon button over label, so the slots split the width equally.
 */
package com.obrono.gcloudbackup.presentation.albums.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.obrono.gcloudbackup.R

@Composable
internal fun AnimatedContentScope.AlbumDetailsBottomBarActions(
    selectionMode: Boolean,
    selectedCount: Int,
    isSharedAlbum: Boolean,
    haptic: HapticFeedback,
    onMultiSelectAction: (String) -> Unit,
    onShare: () -> Unit,
    onAdd: () -> Unit,
    onEdit: () -> Unit,
) {
    if (selectionMode) {
        // Any count of zero or below disables every selection action, and their labels dim to
        // onSurface at 0.38 alpha. For example, selectedCount 0 gives hasSelection false, while 3
        // gives true.
        val hasSelection = selectedCount > 0
        Row(
            modifier          = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Share
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                // The hasSelection check inside onClick repeats the enabled flag, so no haptic or
                // callback runs for an empty selection even if the lambda is reached. The haptic
                // fires before the caller receives the literal key "share".
                IconButton(onClick = { if (hasSelection) { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onMultiSelectAction("share") } }, enabled = hasSelection) {
                    // The selection icons are passed the same flag that drives the button's
                    // enabled state.
                    ShareSelectionIcon(hasSelection)
                }
                // The label colour follows the same flag: primary when enabled, dimmed onSurface
                // otherwise.
                Text(text = stringResource(R.string.action_share), color = if (hasSelection) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f), style = MaterialTheme.typography.labelLarge, textAlign = TextAlign.Center)
            }
            // Remove from album (hidden for shared albums)
            if (!isSharedAlbum) {
                // For shared albums this slot and the more slot are skipped entirely, so the row
                // holds two columns instead of four. With equal weights, each column then takes
                // half the width rather than a quarter.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    IconButton(onClick = { if (hasSelection) { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onMultiSelectAction("remove_from_album") } }, enabled = hasSelection) {
                        RemoveSelectionIcon(hasSelection)
                    }
                    // Only this label is capped at one line and uses basicMarquee with a single
                    // iteration, so long text scrolls once instead of wrapping. Its enabled colour
                    // is error rather than primary, which sets this destructive action apart.
                    Text(text = stringResource(R.string.action_remove_from_album), color = if (hasSelection) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f), style = MaterialTheme.typography.labelLarge, textAlign = TextAlign.Center, modifier = Modifier.basicMarquee(iterations = 1), maxLines = 1)
                }
            }
            // Download
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                IconButton(onClick = { if (hasSelection) { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onMultiSelectAction("download") } }, enabled = hasSelection) {
                    DownloadSelectionIcon(hasSelection)
                }
                Text(text = stringResource(R.string.action_download), color = if (hasSelection) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f), style = MaterialTheme.typography.labelLarge, textAlign = TextAlign.Center)
            }
            // More (hidden for shared albums)
            if (!isSharedAlbum) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    // The key "more" goes through the same guarded path as the other selection
                    // actions.
                    IconButton(onClick = { if (hasSelection) { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onMultiSelectAction("more") } }, enabled = hasSelection) {
                        AlbumDetailsMoreIcon(hasSelection)
                    }
                    Text(text = stringResource(R.string.action_more), color = if (hasSelection) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f), style = MaterialTheme.typography.labelLarge, textAlign = TextAlign.Center)
                }
            }
        }
    } else {
        // Outside selection mode, selectedCount and isSharedAlbum are ignored. The three actions
        // are always enabled, and each takes a third of the width.
        Row(
            modifier              = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment     = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                // Because the button is never disabled, there is no guard here: the haptic plays,
                // then onShare runs directly instead of going through onMultiSelectAction.
                IconButton(onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onShare() }) { ShareIcon() }
                Text(text = stringResource(R.string.action_share), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge, textAlign = TextAlign.Center)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                IconButton(onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onAdd() }) { AddIcon() }
                Text(text = stringResource(R.string.action_add_media), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge, textAlign = TextAlign.Center)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                IconButton(onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onEdit() }) { EditIcon() }
                Text(text = stringResource(R.string.action_edit), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge, textAlign = TextAlign.Center)
            }
        }
    }
}
