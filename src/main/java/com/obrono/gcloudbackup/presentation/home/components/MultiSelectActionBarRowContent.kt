/*
 * Draws the multi-select action bar, a full-width row of four evenly spaced buttons that share,
 * delete, download or favorite the selected photos. The row keeps no state of its own. The caller
 * passes in the selection, the view model, the callbacks and three MutableState holders. All four
 * buttons share processingAction, and a button shows its busy look when that holder equals its own
 * key string. Each click gives haptic feedback, then hands the work to a helper inside a coroutine
 * launched on the caller's scope, so the click handler returns at once.
 */
package com.obrono.gcloudbackup.presentation.home.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.util.ErrorInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The keys "share", "download" and "favorite" are written into processingAction on click and also
 * compared in isProcessing, so a key changed in only one place leaves that button never showing as
 * busy. The holder keeps a single string, so at most one button reads as processing at a time, and
 * a new click overwrites the previous key. favCount, unfavCount and totalCount are not read here;
 * they only pass through to the favorite helper.
 */
@Composable
private fun MultiSelectActionBarRowContent(
    hapticFeedback: HapticFeedback,
    onActionStarted: (String) -> Unit,
    coroutineScope: CoroutineScope,
    selectedPhotos: List<PhotoModel>,
    viewModel: HomeTabViewModel,
    onActionError: (String, ErrorInfo) -> Unit,
    context: Context,
    onActionCompleted: (String, Boolean) -> Unit,
    onShowNotification: (String, Boolean, ImageVector) -> Unit,
    favoriteActionText: String,
    favCount: Int, totalCount: Int, unfavCount: Int,
    processingAction: MutableState<String?>,
    deleteSkipToConfirmation: MutableState<DeleteOption?>,
    showDeleteBottomSheet: MutableState<Boolean>
) {
    // Action buttons with evenly spaced layout
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Share button
        ActionButton(
            icon = Icons.Default.Share,
            text = "Share",
            color = MaterialTheme.colorScheme.primary,
            isProcessing = processingAction.value == "share",
            onClick = {
                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                processingAction.value = "share"
                onActionStarted("share")
                coroutineScope.launch {
                    // processingAction and onActionStarted are set before launch, so the busy
                    // state shows before the helper starts. The helper receives processingAction
                    // along with the completion, notification and error callbacks.
                    shareSelectedPhotos(
                        selectedPhotos, context, onActionCompleted,
                        onShowNotification, onActionError, viewModel, processingAction
                    )
                }
            }
        )

        // Delete button
        ActionButton(
            icon = Icons.Default.Delete,
            text = "Delete",
            color = MaterialTheme.colorScheme.error,
            isProcessing = processingAction.value == "delete",
            onClick = {
                Timber.d("MultiSelectActionBar: Delete button clicked for ${selectedPhotos.size} photos")
                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                coroutineScope.launch {
                    // Unlike the other buttons, delete neither writes processingAction nor calls
                    // onActionStarted, so its isProcessing check is true only if other code sets
                    // the key to "delete". The helper gets the two delete-sheet state holders
                    // instead of the result callbacks.
                    deleteSelectedPhotos(
                        viewModel,
                        selectedPhotos,
                        deleteSkipToConfirmation,
                        showDeleteBottomSheet
                    )
                }
            }
        )

        // Download button
        ActionButton(
            icon = Icons.Default.Download,
            text = "Download",
            color = MaterialTheme.colorScheme.primary,
            isProcessing = processingAction.value == "download",
            onClick = {
                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                processingAction.value = "download"
                onActionStarted("download")
                coroutineScope.launch {
                    // Arguments are passed by name here, so their order need not match the
                    // helper's parameter order, unlike the positional share and favorite calls.
                    downloadSelectedPhotos(
                        context = context,
                        onActionCompleted = onActionCompleted,
                        onShowNotification = onShowNotification,
                        selectedPhotos = selectedPhotos,
                        viewModel = viewModel,
                        onActionError = onActionError,
                        processingAction = processingAction
                    )
                }
            }
        )

        // Favorite button
        ActionButton(
            icon = Icons.Default.Star,
            text = favoriteActionText,
            color = MaterialTheme.colorScheme.primary,
            isProcessing = processingAction.value == "favorite",
            onClick = {
                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                processingAction.value = "favorite"
                onActionStarted("favorite")
                coroutineScope.launch {
                    // This is a positional call in a mixed order, with unfavCount after
                    // selectedPhotos and context after onActionCompleted, so edits must follow the
                    // helper's parameter list exactly. Swapping favCount and totalCount would
                    // still compile, since both are Int.
                    favoriteSelectedPhotos(
                        favCount, totalCount,
                        selectedPhotos, unfavCount,
                        onActionCompleted, context,
                        viewModel, onActionError, processingAction
                    )
                }
            }
        )
    }
}
