/*
 * Supplies the trailing actions of the album details top bar, showing at most one icon button
 * depending on the current mode and ownership. In multi-select mode, a close button ends selection
 * through the view model. Otherwise an owner gets an options button that sets
 * showAlbumActionsSheet to true, which the caller observes to show the sheet. Non-owners outside
 * multi-select mode see no action.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.stringResource

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel

internal class AlbumDetailsTopBarActions(
    private val haptic: HapticFeedback,
    private val viewModel: AlbumDetailsViewModel,
    private val isMultiSelectMode: State<Boolean>,
    private val isOwner: MutableState<Boolean>,
    private val showAlbumActionsSheet: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        rowScope: RowScope,
    ) {
        // Multi-select mode is checked first, so an owner who is selecting items sees the close
        // button, not the options button.
        if (isMultiSelectMode.value) {
            val onClick =
                remember(haptic, viewModel) {
                    {
                        // On both buttons, haptic feedback fires before the state change.
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        viewModel.disableMultiSelectMode()
                    }
                }
            IconButton(onClick = onClick) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(R.string.cd_close_multi_select),
                )
            }
        } else if (isOwner.value) {
            val onClick =
                remember(haptic) {
                    {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        // Only ever sets the flag to true; nothing in this class clears it.
                        showAlbumActionsSheet.value = true
                    }
                }
            IconButton(onClick = onClick) {
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = stringResource(R.string.cd_album_options),
                )
            }
        }
    }
}
