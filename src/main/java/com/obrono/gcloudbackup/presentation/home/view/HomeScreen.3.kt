package com.obrono.gcloudbackup.presentation.home.view

import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.LongRunningOperation
import com.obrono.gcloudbackup.presentation.OperationProgress
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeViewModel
import com.obrono.gcloudbackup.util.BatteryOptimizationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Shows a slide-in notification, hiding any notification already visible first.
 */
private fun showSlideInNotification(
    scope: CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String?>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector?>,
    notificationKey: MutableState<Int>,
    message: String,
    isSuccess: Boolean = true,
    icon: ImageVector? = null
) {
    scope.launch {
        // If already showing, hide first then reset
        if (showNotification.value) {
            showNotification.value = false
            // The hidden state stays in place for 250 ms before the new content is set. This lets
            // the old notification leave before the new one appears.
            delay(250)
        }
        // Set new message and icon
        notificationMessage.value = message
        notificationIsSuccess.value = isSuccess
        notificationIcon.value = icon
        // The key changes on every call, so a notification with the same message and icon still
        // counts as a new one.
        notificationKey.value++
        // Show notification
        showNotification.value = true
    }
}

fun homeScreenLambda58(state: MutableState<Boolean>): Boolean = state.value

fun homeScreenLambda59(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

fun homeScreenLambda61(state: MutableState<Boolean>): Boolean = state.value

private fun homeScreenLambda62(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

fun homeScreenLambda64(state: MutableIntState): Int = state.intValue

private fun homeScreenLambda68(state: MutableState<Boolean>): Boolean = state.value

fun homeScreenLambda69(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

private fun homeScreenLambda71(state: MutableState<DeleteOption?>): DeleteOption? = state.value

private fun homeScreenLambda74(state: MutableState<Boolean>): Boolean = state.value

fun homeScreenLambda75(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

private fun homeScreenLambda77(state: MutableState<Boolean>): Boolean = state.value

fun homeScreenLambda78(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

private fun homeScreenLambda80(state: MutableState<String?>): String? = state.value

private fun homeScreenLambda83(state: MutableState<Map<Long, Boolean>>): Map<Long, Boolean> = state.value

private fun homeScreenLambda86(state: MutableState<Boolean>): Boolean = state.value

fun homeScreenLambda87(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

private fun homeScreenLambda89(state: MutableState<String?>): String? = state.value

private fun homeScreenLambda92(state: MutableState<OperationProgress?>): OperationProgress? = state.value

fun homeScreenLambda95(state: MutableState<String?>): String? = state.value

fun homeScreenLambda98(state: MutableState<Boolean>): Boolean = state.value

fun homeScreenLambda99(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

fun homeScreenLambda101(state: MutableState<Boolean>): Boolean = state.value

private fun homeScreenLambda102(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

fun homeScreenLambda104(state: MutableState<ImageVector?>): ImageVector? = state.value

private fun homeScreenLambda107(state: MutableState<Int>): Int = state.value

private fun homeScreenLambda108(state: MutableState<Int>, newValue: Int) { state.value = newValue }

private fun homeScreenLambda114(state: MutableState<() -> Unit>): () -> Unit = state.value

fun homeScreenLambda134(state: MutableState<Boolean>): Boolean = state.value

fun homeScreenLambda135(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

private fun homeScreenLambda147(state: MutableState<Boolean>): Boolean = state.value

private fun homeScreenLambda148(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

private fun homeScreenLambda150(state: MutableState<Boolean>): Boolean = state.value

fun homeScreenLambda151(state: MutableState<Boolean>, newValue: Boolean) { state.value = newValue }

private fun homeScreenLambda154Lambda153(
    context: Context,
    viewModel: HomeViewModel,
    showBatteryOptimizationDialog: MutableState<Boolean>,
    result: ActivityResult
) {
    // Check if battery optimization is now disabled
    if (BatteryOptimizationHelper.isIgnoringBatteryOptimizations(context)) {
        // The dialog is hidden only when the exemption is now in place. Otherwise it stays shown,
        // so the user is asked again.
        homeScreenLambda148(showBatteryOptimizationDialog, false)
        // The view model is notified only on success, not when the settings screen was opened and
        // nothing changed.
        viewModel.onBatteryOptimizationSettingsOpened()
    } else {
        homeScreenLambda148(showBatteryOptimizationDialog, true)
    }
}

private fun homeScreenLambda156Lambda155(
    viewModel: HomeTabViewModel,
    context: Context,
    pendingGoogleDeleteIds: State<List<Long>?>,
    pendingLocalDeleteIds: State<List<Long>?>,
    scope: CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String?>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector?>,
    notificationKey: MutableState<Int>,
    result: ActivityResult
) {
    Timber.d("Delete permission result received with code: ${result.resultCode}")
    // Any result code other than RESULT_OK, including a cancelled dialog, counts as a refusal.
    val granted = result.resultCode == android.app.Activity.RESULT_OK

    val photoIds = homeScreenLambda117(pendingGoogleDeleteIds)
    val photoIds2 = homeScreenLambda118(pendingLocalDeleteIds)

    when {
        // Only one branch runs. When both pending lists are non-null, the Google list is handled
        // and the local list is left untouched here.
        photoIds != null -> {
            viewModel.handleBothDeletePermissionResult(photoIds, granted)
            // The view model always receives the result. The warning is shown only on refusal, so
            // a granted request stays silent.
            if (!granted) {
                val message = context.getString(R.string.notification_delete_permission_required)
                showSlideInNotification(
                    scope,
                    showNotification,
                    notificationMessage,
                    notificationIsSuccess,
                    notificationIcon,
                    notificationKey,
                    message,
                    isSuccess = false,
                    icon = Icons.Default.Warning
                )
            }
        }
        photoIds2 != null -> {
            viewModel.handleLocalDeletePermissionResult(photoIds2, granted)
            if (!granted) {
                val message = context.getString(R.string.notification_delete_permission_required)
                showSlideInNotification(
                    scope,
                    showNotification,
                    notificationMessage,
                    notificationIsSuccess,
                    notificationIcon,
                    notificationKey,
                    message,
                    isSuccess = false,
                    icon = Icons.Default.Warning
                )
            }
        }
    }
}

private fun homeScreenLambda168Lambda167Lambda166(
    viewModel: HomeTabViewModel,
    context: Context,
    scope: CoroutineScope,
    showRestoreTimeWarning: MutableState<Boolean>,
    restoreTimeWarningMessage: MutableState<String?>,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String?>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector?>,
    notificationKey: MutableState<Int>
) {
    // Preload the interstitial ad, then run the restore flow
    viewModel.interstitialAdUtil.loadInterstitialAd(context)
    // The ad load starts first and the flow runs in a coroutine, so this handler returns without
    // waiting for the suspend flow.
    scope.launch {
        executeRestoreFlow(viewModel, context, showRestoreTimeWarning, restoreTimeWarningMessage, scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey)
    }
}

private fun homeScreenLambda171Lambda170Lambda169(
    viewModel: HomeTabViewModel,
    context: Context,
    scope: CoroutineScope,
    showRestoreTimeWarning: MutableState<Boolean>,
    restoreTimeWarningMessage: MutableState<String?>,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String?>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector?>,
    notificationKey: MutableState<Int>
) {
    // Preload the interstitial ad, then run the download flow
    viewModel.interstitialAdUtil.loadInterstitialAd(context)
    // This works the same way as the restore path: the ad load starts before the download flow is
    // launched.
    scope.launch {
        executeDownloadFlow(viewModel, context, showRestoreTimeWarning, restoreTimeWarningMessage, scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey)
    }
}

private fun homeScreenLambda173Lambda172(
    triggerDownload: () -> Unit,
    triggerRestore: () -> Unit,
    showRestoreTimeWarning: MutableState<Boolean>,
    restoreTimeWarningMessage: MutableState<String?>
) {
    // Close the dialog and run the pending action
    showRestoreTimeWarning.value = false
    // This state holds an action tag ("download" or "restore"), not display text. It is read
    // before it is cleared, and any other value, including null, runs nothing.
    val action = restoreTimeWarningMessage.value
    // It is cleared before the action runs, so a repeated confirm finds null and does not trigger
    // the action a second time.
    restoreTimeWarningMessage.value = null
    when (action) {
        "download" -> triggerDownload()
        "restore" -> triggerRestore()
    }
}

private fun homeScreenLambda203Lambda202(
    viewModel: HomeTabViewModel,
    exitConfirmed: MutableStateFlow<Long?>,
    onNavigateBack: () -> Unit,
    editingAlbumIdState: State<Long?>
) {
    Timber.d("HomeScreen: Back button pressed in multi-select mode")
    val editAlbumId = homeScreenLambda187(editingAlbumIdState)
    // Inside album editing, back leaves the screen and ends multi-select instead of clearing the
    // selection. Outside it, back only empties the selection and stays on the screen.
    if (editAlbumId != null) {
        Timber.d("HomeScreen: Navigating back to edit album $editAlbumId")
        viewModel.disableMultiSelectMode()
        // The exit flag is reset before navigating, so a stale confirmation does not carry over to
        // the next visit.
        exitConfirmed.value = null
        onNavigateBack()
    } else {
        Timber.d("HomeScreen: Clearing selections")
        viewModel.clearAllSelections()
    }
}

private fun homeScreenLambda213Lambda212(
    selectedPhotos: List<PhotoModel>,
    viewModel: HomeTabViewModel,
    showDeleteOptionsDialog: MutableState<Boolean>,
    permanentDeleteOption: MutableState<DeleteOption?>,
    savePermanentDeleteChanges: MutableState<OperationProgress?>,
    showSaveConfirm: MutableState<String?>,
    chosenDeleteOption: DeleteOption
) {
    showDeleteOptionsDialog.value = false
    // The pending option is dropped before queueing, so the dialog does not reopen with a stale
    // choice.
    permanentDeleteOption.value = null
    // Show progress when deleting many files
    if (selectedPhotos.size > 10) {
        savePermanentDeleteChanges.value = OperationProgress(LongRunningOperation.DELETE, selectedPhotos.size)
    }
    val photoIds = selectedPhotos.map { it.id }
    viewModel.queueFilesForDeletion(photoIds, chosenDeleteOption)
    showSaveConfirm.value = null // Reset save confirm state
}

private fun homeScreenLambda217Lambda216(
    scope: CoroutineScope,
    showDeleteOptionsDialog: MutableState<Boolean>,
    viewModel: HomeTabViewModel,
    confirmed: Boolean,
    context: Context,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String?>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector?>,
    notificationKey: MutableState<Int>,
    operationProgress: MutableState<OperationProgress?>
) {
    // The dialog closes at once, before the delete flow starts running in the coroutine.
    showDeleteOptionsDialog.value = false
    scope.launch {
        runDeleteFlow(viewModel, confirmed, context, scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey, operationProgress)
    }
}

private fun homeScreenLambda220Lambda219(
    viewModel: HomeTabViewModel,
    triggerRestore: () -> Unit,
    showDeleteOptionsDialog: MutableState<Boolean>,
    showRestoreTimeWarningDialog: MutableState<String?>,
    showDownloadConfirmDialog: MutableState<Boolean>
) {
    // The dialog is closed on both paths, whether the warning is shown or the restore starts
    // directly.
    showDeleteOptionsDialog.value = false
    // A single photo with isColdStorage == 1 is enough to route the whole selection through the
    // warning.
    val hasColdStoragePhotos = viewModel.selectedPhotos.any { it.isColdStorage == 1 }
    if (hasColdStoragePhotos) {
        // Cold-storage photos go through the time warning first. The "restore" tag records which
        // action to run once the warning is accepted.
        showRestoreTimeWarningDialog.value = "restore"
        showDownloadConfirmDialog.value = true
    } else {
        triggerRestore()
    }
}
