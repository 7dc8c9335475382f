/*
 * Shows an action bar for the photos picked in multi-select mode and runs the delete flow through
 * a bottom sheet and the HomeTabViewModel. The bar's content sets showDeleteBottomSheet. Opening
 * the sheet starts a local-existence check. Confirming it calls viewModel.deleteFiles. The view
 * model's deleteResult flow is then observed, and each result either launches a system permission
 * request or reports success or failure through the callbacks before being cleared. Sheet
 * visibility, the preset delete option and the pending action live here and are passed down as
 * value-plus-setter pairs. ActionButton draws one transparent button that ignores taps while
 * processing.
 */
package com.obrono.gcloudbackup.presentation.home.components

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.EaseInCubic
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.presentation.components.DeleteFilesBottomSheet
import com.obrono.gcloudbackup.presentation.components.DeleteProgress
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import timber.log.Timber

/**
 * The callbacks take an action name; in the shown code this file itself only ever passes "delete".
 * The other action names come from MultiSelectActionBarContent.
 */
@Composable
fun MultiSelectActionBar(
    isVisible: Boolean,
    selectedPhotos: List<PhotoModel>,
    viewModel: HomeTabViewModel,
    onActionStarted: (action: String) -> Unit = {},
    onActionCompleted: (action: String, success: Boolean) -> Unit = { _, _ -> },
    onActionError: (action: String, error: ErrorInfo) -> Unit = { _, _ -> },
    onShowNotification: (message: String, isSuccess: Boolean, icon: ImageVector) -> Unit = { _, _, _ -> },
    modifier: Modifier = Modifier
) {
    // The context, haptics and coroutine scope are captured once here and handed to the content
    // composable so its buttons use the same instances.
    val context = LocalContext.current
    val haptics = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()

    // Delete state
    var showDeleteBottomSheet by remember { mutableStateOf(false) }
    // This option is preselected in the sheet and reset to null on both confirm and dismiss, so
    // each opening starts from what the content last set.
    var selectedDeleteOption by remember { mutableStateOf<DeleteOption?>(null) }
    // This value is held only here; the content reads it and changes it through
    // onPendingDeletionActionChange.
    var pendingAction by remember { mutableStateOf<String?>(null) }
    // This map is keyed by photo id. It stays empty until the first check finishes, and it is not
    // reset when the sheet closes.
    var localFileExistence by remember { mutableStateOf<Map<Long, Boolean>>(emptyMap()) }

    // UI-only: Calculate favorite action type from passed selectedPhotos
    val (favoriteCount, unfavoriteCount, totalSelected) = remember(selectedPhotos) {
        // The counts are recomputed only when selectedPhotos changes. A photo whose isFavorite is
        // neither 0 nor 1 is counted in neither bucket, so the first two numbers may not add up to
        // the third.
        Triple(
            selectedPhotos.count { it.isFavorite == 1 },
            selectedPhotos.count { it.isFavorite == 0 },
            selectedPhotos.size
        )
    }
    
    // The label is chosen only by whether every selected photo is a favorite. With 3 of 3
    // favorites the label is "Unfavorite"; with 2 of 3 it is "Favorite". With nothing selected, 0
    // == 0 also gives "Unfavorite".
    val favoriteLabel =
        when {
            // All selected are favorites
            favoriteCount == totalSelected -> "Unfavorite"
            // Otherwise
            else -> "Favorite"
        }

    // Activity result launcher for storedBoth delete permission
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // When the user grants the system prompt, the view model is told so and can go on with
            // the deletion that needed consent.
            viewModel.handleStoredBothDeletePermissionResult(true)
        } else {
            // A denied or cancelled prompt is reported as false, and the user also sees a warning.
            viewModel.handleStoredBothDeletePermissionResult(false)
            onShowNotification(
                context.getString(R.string.notification_delete_permission_required), 
                false, 
                Icons.Default.Warning
            )
        }
    }
    
    // Handle delete results (success or failure feedback)
    val deleteResult by viewModel.deleteResult.collectAsState()
    // Collecting both flows as state makes each new value recompose and restart the keyed effects
    // below.
    val errorMessage by viewModel.errorMessage.collectAsState()
    
    // Handle delete results and show feedback (delete result observer)
    LaunchedEffect(deleteResult) {
        // The effect restarts whenever deleteResult changes. Clearing the result back to null
        // restarts it once more into the empty null branch, which lets a later result of the same
        // kind fire again.
        when (val result = deleteResult) {
            is DeleteResult.RequiresPermission -> {
                try {
                    // The intent sender is wrapped in a request so the launcher above can start
                    // the system consent screen. Its answer comes back through that launcher's
                    // callback.
                    val intentSender = result.intent.intentSender
                    val request = IntentSenderRequest.Builder(intentSender).build()
                    permissionLauncher.launch(request)
                } catch (e: Exception) {
                    // A failed launch is only logged and reported. This branch does not clear the
                    // result.
                    Timber.e(e, "Error launching permission request")
                    onShowNotification(
                        context.getString(R.string.delete_permission_error),
                        false,
                        Icons.Default.Warning
                    )
                }
            }
            
            is DeleteResult.Success -> {
                // Show success feedback
                val message = if (selectedPhotos.size == 1) {
                    // The count comes from selectedPhotos as it is when the effect runs. For
                    // example, 5 selected photos yields the plural string formatted with 5.
                    context.getString(R.string.delete_single_success)
                } else {
                    context.getString(R.string.delete_multiple_success, selectedPhotos.size)
                }
                onShowNotification(message, true, Icons.Default.Delete)
                
                // Clear result and disable multi-select mode
                viewModel.clearDeleteResult()
                // The result is cleared before multi-select is disabled, so the effect's restart
                // sees null and does nothing more.
                viewModel.disableMultiSelectMode()
                
                // Notify completion
                onActionCompleted("delete", true)
            }
            
            is DeleteResult.Failure -> {
                // Show failure feedback
                val baseMessage = if (selectedPhotos.size == 1) {
                    // Unlike success, a failure leaves multi-select on, so the same selection can
                    // be retried.
                    context.getString(R.string.delete_single_failed)
                } else {
                    context.getString(R.string.delete_multiple_failed, selectedPhotos.size)
                }
                onShowNotification(baseMessage, false, Icons.Default.Warning)
                
                // Report error
                onActionError("delete", ErrorInfo(ErrorType.UNKNOWN_ERROR, result.message))
                
                // Clear result
                viewModel.clearDeleteResult()
                
                // Notify completion
                onActionCompleted("delete", false)
            }
            
            // A null result means nothing to handle, including the state right after
            // clearDeleteResult.
            null -> {
                // No result to handle
            }
        }
    }

    // Show error messages
    LaunchedEffect(errorMessage) {
        // The message is cleared after it is shown, so that the same text posted again counts as a
        // new value and shows again.
        errorMessage?.let { message ->
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            viewModel.clearErrorMessage()
        }
    }

    // Delete options bottom sheet
    if (showDeleteBottomSheet) {
        // A fresh DeleteProgress is created on every recomposition while the sheet is shown.
        val progress = DeleteProgress()
        
        // On confirm, the sheet closes and the option resets first. Next, onActionStarted fires.
        // Only then are the selected ids mapped and sent to deleteFiles, whose outcome comes back
        // through deleteResult.
        DeleteFilesBottomSheet(
            totalFiles = selectedPhotos.size,
            fileExistenceMap = localFileExistence,
            deleteProgress = progress,
            onDeleteFiles = { deleteOption ->
                showDeleteBottomSheet = false
                selectedDeleteOption = null
                onActionStarted("delete")
                
                // Use viewModel for delete
                val fileIds = selectedPhotos.map { it.id }
                viewModel.deleteFiles(fileIds, deleteOption)
            },
            onDismiss = {
                showDeleteBottomSheet = false
                selectedDeleteOption = null
            },
            preSelectedOption = selectedDeleteOption
        )
    }
    
    // Check local file existence when opening bottom sheet
    LaunchedEffect(showDeleteBottomSheet) {
        // The check runs only on the change to true. Closing the sheet restarts the effect, but
        // this guard skips it.
        if (showDeleteBottomSheet) {
            val fileIds = selectedPhotos.map { it.id }
            // The ids are taken from the selection at the moment the sheet opens. The returned map
            // replaces the previous one completely.
            localFileExistence = viewModel.checkFilesExistLocally(fileIds)
        }
    }

    // Entrance/exit motion
    AnimatedVisibility(
        visible = isVisible,
        modifier = modifier,
        enter = slideInVertically(
            animationSpec = tween(
                durationMillis = 350,
                delayMillis = 150,
                easing = EaseOutCubic
            )
        ) { fullHeight -> fullHeight } + fadeIn(
            animationSpec = tween(
                durationMillis = 300,
                delayMillis = 150,
                easing = EaseInOut
            )
        ),
        exit = slideOutVertically(
            animationSpec = tween(
                durationMillis = 250, // Quick exit
                delayMillis = 0,
                easing = EaseInCubic
            )
        ) { fullHeight -> fullHeight } + fadeOut(
            animationSpec = tween(
                durationMillis = 200,
                delayMillis = 0,
                easing = EaseInOut
            )
        )
    ) {
        // The bar's content gets read values together with setter lambdas, so the state stays
        // owned by this function while the buttons change it.
        MultiSelectActionBarContent(
            haptics = haptics,
            onActionStarted = onActionStarted,
            scope = scope,
            selectedPhotos = selectedPhotos,
            viewModel = viewModel,
            onActionError = onActionError,
            context = context,
            onActionCompleted = onActionCompleted,
            onShowNotification = onShowNotification,
            favoriteLabel = favoriteLabel,
            favoriteCount = favoriteCount,
            totalCount = totalSelected,
            unfavoriteCount = unfavoriteCount,
            pendingDeletionAction = pendingAction,
            onPendingDeletionActionChange = { pendingAction = it },
            selectedDeleteOption = selectedDeleteOption,
            onSelectedDeleteOptionChange = { selectedDeleteOption = it },
            showDeleteBottomSheet = showDeleteBottomSheet,
            onShowDeleteBottomSheetChange = { showDeleteBottomSheet = it }
        )
    }
}

/**
 * Individual action button with icon and label
 */
@Composable
private fun ActionButton(
    icon: ImageVector,
    label: String,
    color: Color,
    isProcessing: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A tap while processing returns at once, so a running action cannot be started twice from the
    // same button.
    FloatingActionButton(
        onClick = {
            if (isProcessing) return@FloatingActionButton
            else onClick.invoke()
        },
        modifier = modifier
            .size(width = 72.dp, height = 64.dp),
        shape = RoundedCornerShape(16.dp),
        containerColor = Color.Transparent,
        contentColor = Color.Unspecified,
        elevation = FloatingActionButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 2.dp,
            hoveredElevation = 1.dp
        )
    ) {
        // The horizontal padding keeps the label inside the fixed 72dp width, where it is cut off
        // with an ellipsis.
        Column(
            modifier = Modifier.padding(horizontal = 4.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 24dp icon sits centered in a 48dp box, and the progress indicator is layered in
            // the same box on top of the dimmed icon.
            Box(
                modifier = Modifier.size(48.dp),
                contentAlignment = Alignment.Center
            ) {
                // Icon with alpha change during processing
                Icon(
                    imageVector = icon,
                    contentDescription = label,
                    modifier = Modifier
                        .size(24.dp)
                        .alpha(if (isProcessing) 0.3f else 1f),
                    tint = color
                )
                
                // Progress indicator shown while processing
                AnimatedVisibility(
                    visible = isProcessing,
                    enter = fadeIn(animationSpec = tween(200)) + scaleIn(animationSpec = tween(200)),
                    exit = fadeOut(animationSpec = tween(200)) + scaleOut(animationSpec = tween(200))
                ) {
                    // The progress indicator uses the button's color so it matches the icon and
                    // label.
                    ActionButtonProgress(color = color)
                }
            }

            // Label text with spacing
            Text(
                text = label,
                style = MaterialTheme.typography.labelSmall,
                color = color,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                modifier = Modifier.padding(top = 2.dp)
            )
        }
    }
}
