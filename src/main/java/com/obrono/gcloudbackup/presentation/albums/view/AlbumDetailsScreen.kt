package com.obrono.gcloudbackup.presentation.albums.view

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.OperationProgress
import com.obrono.gcloudbackup.presentation.albums.components.AlbumContextMenuBottomSheet
import com.obrono.gcloudbackup.presentation.albums.components.ShareAlbumBottomSheet
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.components.DeleteFilesBottomSheet
import com.obrono.gcloudbackup.presentation.components.MultiSelectMoreOptionsBottomSheet
import com.obrono.gcloudbackup.presentation.components.ShareOptionsBottomSheet
import com.obrono.gcloudbackup.util.ColdStorageSelectionAnalysis
import kotlinx.coroutines.launch

/**
 * An album's photos (or a shared album opened by its link token): the grid grouped by date with
 * filters, multi-select actions (share, remove, download, favorite, delete), the album's own
 * share and delete, and the photo viewer. The parts are the album details pieces of this package;
 * this screen holds their shared state.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AlbumDetailsScreen(
    albumId: Long,
    albumName: String,
    currentUserToken: String? = null,
    onNavigateBack: () -> Unit,
    onNavigateToEditAlbum: (Long, String) -> Unit,
    onNavigateToHomeForAdd: (Long) -> Unit,
    onNavigateToAddToAlbum: (List<Long>, Long?) -> Unit,
    viewModel: AlbumDetailsViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current

    val currentAlbum = viewModel.currentAlbum.collectAsState()
    val albumItems = viewModel.albumItems.collectAsState()
    val isLoading = viewModel.isLoading.collectAsState()
    val isRefreshing = viewModel.isRefreshing.collectAsState()
    val isSharedAlbum = viewModel.isSharedAlbum.collectAsState()
    val albumAccessError = viewModel.albumAccessError.collectAsState()
    val selectedFilter = viewModel.selectedFilter.collectAsState()
    val isMultiSelectMode = viewModel.isMultiSelectMode.collectAsState()
    val selectedItemIds = viewModel.selectedItemIds.collectAsState()
    val selectedCount = viewModel.selectedCount.collectAsState()
    val deleteResult = viewModel.deleteResult.collectAsState()
    val serverDeleteState = viewModel.serverDeleteState.collectAsState()
    val bothDeleteState = viewModel.bothDeleteState.collectAsState()
    val deleteAlbumState = viewModel.deleteAlbumState.collectAsState()
    val shareAlbumState by viewModel.shareAlbumState.collectAsState()
    val downloadBannerState = viewModel.downloadBannerState.collectAsState()
    val pendingDeleteOperation = viewModel.pendingDeleteOperation.collectAsState()
    val photoViewerSnapshot = viewModel.photoViewerSnapshot.collectAsState()
    val pendingBothDeleteFileIds by viewModel.pendingBothDeleteFileIds.collectAsState()
    val pendingLocalDeleteFileIds by viewModel.pendingLocalDeleteFileIds.collectAsState()

    // Slide-in notification
    val showNotification = remember { mutableStateOf(false) }
    val notificationMessage = remember { mutableStateOf("") }
    val notificationIsSuccess = remember { mutableStateOf(true) }
    val notificationIcon = remember { mutableStateOf<ImageVector>(Icons.Default.CheckCircle) }
    val notificationKey = remember { mutableIntStateOf(0) }

    // Sheets, dialogs and running operations
    val isOwner = remember { mutableStateOf(false) }
    val showAlbumActionsSheet = remember { mutableStateOf(false) }
    val showShareBottomSheet = remember { mutableStateOf(false) }
    val showShareOptionsSheet = remember { mutableStateOf(false) }
    val showMoreOptionsSheet = remember { mutableStateOf(false) }
    val showRemoveItemsDialog = remember { mutableStateOf(false) }
    val showDeleteAlbumDialog = remember { mutableStateOf(false) }
    val showDeleteBottomSheet = remember { mutableStateOf(false) }
    val deleteSkipToConfirmation = remember { mutableStateOf<DeleteOption?>(null) }
    val localFileExistence = remember { mutableStateOf<Map<Long, Boolean>>(emptyMap()) }
    val processingAction = remember { mutableStateOf<String?>(null) }
    val currentOperation = remember { mutableStateOf<OperationProgress?>(null) }
    val coldStorageAnalysis = remember { mutableStateOf<ColdStorageSelectionAnalysis?>(null) }
    val pendingColdStorageAction = remember { mutableStateOf<String?>(null) }
    val showColdStorageMultiSelectDialog = remember { mutableStateOf(false) }
    val pendingColdStorageWarningAction = remember { mutableStateOf<String?>(null) }
    val showColdStorageWarningDialog = remember { mutableStateOf(false) }
    val currentToast = remember { mutableStateOf<Toast?>(null) }

    loadAlbumOnOpen(context, viewModel, currentUserToken, albumId)

    LaunchedEffect(currentAlbum.value) { checkAlbumOwnership(viewModel, currentAlbum, isOwner) }
    LaunchedEffect(Unit) { showMaxSelectionToasts(viewModel, context, currentToast) }
    LaunchedEffect(currentOperation.value) { longOperationReminder(currentOperation, context) }
    LaunchedEffect(showDeleteBottomSheet.value) {
        refreshLocalFileExistence(viewModel, showDeleteBottomSheet, localFileExistence)
    }
    LaunchedEffect(bothDeleteState.value) {
        deleteResultHandler(
            context, viewModel, bothDeleteState, scope, showNotification, notificationMessage,
            notificationIsSuccess, notificationIcon, notificationKey, currentOperation
        )
    }

    // The system asks before local files are deleted; its answer goes to the pending delete.
    val deletePermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        val granted = result.resultCode == Activity.RESULT_OK
        pendingLocalDeleteFileIds?.let { viewModel.handleLocalDeletePermissionResult(it, granted) }
        pendingBothDeleteFileIds?.let { viewModel.handleBothDeletePermissionResult(it, granted) }
    }
    HandleDeleteResultEffect(
        viewModel, context, deletePermissionLauncher, deleteResult, scope, showNotification,
        notificationMessage, notificationIsSuccess, notificationIcon, notificationKey, currentOperation
    )
    HandleServerDeleteResultEffect(
        context, viewModel, serverDeleteState, scope, showNotification, notificationMessage,
        notificationIsSuccess, notificationIcon, notificationKey, currentOperation
    )
    HandleDeleteAlbumState(context, onNavigateBack, deleteAlbumState)
    downloadCompletionHandler(downloadBannerState, currentOperation)

    BackHandler(enabled = isMultiSelectMode.value) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        viewModel.disableMultiSelectMode()
    }

    val selectedFiles = viewModel.getSelectedFiles()
    val shouldShowUnfavorite = selectedFiles.isNotEmpty() && selectedFiles.all { it.isFavorite == 1 }
    val executeDownloadFlow: () -> Unit = {
        val photos = viewModel.getSelectedFiles()
        scope.launch {
            runAlbumDownloadFlow(
                photos, viewModel, context, processingAction, currentOperation, isSharedAlbum, scope,
                showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey
            )
        }
    }

    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing.value,
        onRefresh = { viewModel.refreshAlbum() }
    )

    Scaffold(
        topBar = AlbumDetailsTopBar(
            // the loaded album's name, so that a rename saved from Edit shows at once
            albumName = currentAlbum.value?.name ?: albumName,
            currentAlbum = currentAlbum,
            isLoading = isLoading,
            isMultiSelectMode = isMultiSelectMode,
            selectedCount = selectedCount,
            albumAccessError = albumAccessError,
            albumItems = albumItems,
            viewModel = viewModel,
            onNavigateBack = onNavigateBack,
            haptic = haptic,
            isOwner = isOwner,
            showAlbumActionsSheet = showAlbumActionsSheet
        ),
        bottomBar = {
            AlbumDetailsBottomSection(
                shouldShowUnfavorite = shouldShowUnfavorite,
                onNavigateToHomeForAddMedia = onNavigateToHomeForAdd,
                albumId = albumId,
                onNavigateToEditAlbum = onNavigateToEditAlbum,
                currentAlbum = currentAlbum,
                albumName = albumName,
                haptic = haptic,
                isSharedAlbum = isSharedAlbum,
                viewModel = viewModel,
                context = context,
                scope = scope,
                executeDownloadFlow = executeDownloadFlow,
                isOwner = isOwner,
                isMultiSelectMode = isMultiSelectMode,
                selectedCount = selectedCount,
                showShareBottomSheet = showShareBottomSheet,
                processingAction = processingAction,
                coldStorageAnalysis = coldStorageAnalysis,
                pendingColdStorageAction = pendingColdStorageAction,
                showColdStorageMultiSelectDialog = showColdStorageMultiSelectDialog,
                showNotification = showNotification,
                notificationMessage = notificationMessage,
                notificationIsSuccess = notificationIsSuccess,
                notificationIcon = notificationIcon,
                notificationKey = notificationKey,
                showShareOptionsSheet = showShareOptionsSheet,
                showRemoveItemsDialog = showRemoveItemsDialog,
                pendingColdStorageWarningAction = pendingColdStorageWarningAction,
                showColdStorageWarningDialog = showColdStorageWarningDialog,
                showMoreOptionsSheet = showMoreOptionsSheet
            )
        }
    ) { paddingValues ->
        AlbumDetailsScreenContent(
            paddingValues = paddingValues,
            pullRefreshState = pullRefreshState,
            viewModel = viewModel,
            context = context,
            token = currentUserToken,
            isMultiSelectMode = isMultiSelectMode,
            haptic = haptic,
            isSharedAlbum = isSharedAlbum,
            albumItems = albumItems,
            selectedFilter = selectedFilter,
            albumAccessError = albumAccessError,
            isLoading = isLoading,
            onNavigateToHomeForAddMedia = onNavigateToHomeForAdd,
            albumId = albumId,
            currentAlbum = currentAlbum,
            selectedItemIds = selectedItemIds,
            isOwner = isOwner,
            isRefreshing = isRefreshing,
            pendingDeleteOperation = pendingDeleteOperation,
            notificationMessage = notificationMessage,
            showNotification = showNotification,
            notificationIcon = notificationIcon,
            notificationIsSuccess = notificationIsSuccess,
            downloadBannerState = downloadBannerState
        )
    }

    if (photoViewerSnapshot.value != null) photoViewerContent(albumId, onNavigateToAddToAlbum, viewModel, photoViewerSnapshot, isSharedAlbum)

    // Album actions (owner's menu in the top bar)
    if (showAlbumActionsSheet.value) {
        AlbumContextMenuBottomSheet(
            albumName = currentAlbum.value?.name ?: albumName,
            onShareClick = {
                showAlbumActionsSheet.value = false
                showShareBottomSheet.value = true
            },
            onDeleteClick = {
                showAlbumActionsSheet.value = false
                showDeleteAlbumDialog.value = true
            },
            onDismiss = { showAlbumActionsSheet.value = false }
        )
    }

    if (showShareBottomSheet.value) {
        val album = currentAlbum.value
        ShareAlbumBottomSheet(
            albumName = album?.name ?: albumName,
            shareToken = album?.shareToken,
            isShared = album?.isShared ?: false,
            isLoading = shareAlbumState is com.obrono.gcloudbackup.application.RequestState.Loading,
            onEnableSharingClick = { viewModel.shareAlbum(albumId, enableSharing = true) },
            onDisableSharingClick = { viewModel.shareAlbum(albumId, enableSharing = false) },
            onDismiss = {
                showShareBottomSheet.value = false
                viewModel.resetShareAlbumState()
            }
        )
    }

    if (showDeleteAlbumDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteAlbumDialog.value = false },
            title = { Text(stringResource(R.string.delete_album_title)) },
            text = { Text(stringResource(R.string.delete_album_message, currentAlbum.value?.name ?: albumName)) },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteAlbumDialog.value = false
                    viewModel.deleteAlbum(albumId)
                }) { Text(stringResource(R.string.delete_button)) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteAlbumDialog.value = false }) { Text(stringResource(R.string.cancel_button)) }
            }
        )
    }

    if (showRemoveItemsDialog.value) {
        AlertDialog(
            onDismissRequest = { showRemoveItemsDialog.value = false },
            title = { Text(stringResource(R.string.remove_from_album_title)) },
            text = { Text(stringResource(R.string.remove_from_album_message, selectedCount.value.toString())) },
            confirmButton = {
                TextButton(onClick = {
                    showRemoveItemsDialog.value = false
                    viewModel.removeItemsFromAlbum(selectedItemIds.value.toList())
                }) { Text(stringResource(R.string.action_remove_from_album)) }
            },
            dismissButton = {
                TextButton(onClick = { showRemoveItemsDialog.value = false }) { Text(stringResource(R.string.cancel_button)) }
            }
        )
    }

    if (showShareOptionsSheet.value) {
        val files = viewModel.getSelectedFiles()
        ShareOptionsBottomSheet(
            selectedCount = files.size,
            onShareFiles = {
                showShareOptionsSheet.value = false
                viewModel.shareMultipleFilesAsync(files, onResult = { result ->
                    if (result is ShareMultipleFilesUseCase.ShareResult.ReadyToShare) {
                        runCatching {
                            context.startActivity(
                                Intent.createChooser(result.intent, context.getString(R.string.share_via))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    }
                    scope.launch { viewModel.disableMultiSelectMode() }
                })
            },
            onShareLink = {
                showShareOptionsSheet.value = false
                viewModel.createShareLinkAsync(files) { result ->
                    when (result) {
                        is CreateShareLinkResult.Success -> runCatching {
                            context.startActivity(
                                Intent.createChooser(viewModel.createShareLinkIntent(result.shareUrl), context.getString(R.string.share_via))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                        is CreateShareLinkResult.Error -> showSlideInNotification(
                            scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon,
                            notificationKey, result.message, false, Icons.Default.Warning
                        )
                        is CreateShareLinkResult.Loading -> Unit
                    }
                }
            },
            onDismiss = { showShareOptionsSheet.value = false }
        )
    }

    if (showMoreOptionsSheet.value) {
        MultiSelectMoreOptionsBottomSheet(
            selectedCount = selectedCount.value,
            allSelectedFavorites = shouldShowUnfavorite,
            onToggleFavorite = {
                showMoreOptionsSheet.value = false
                scope.launch {
                    favoriteToggleAction(
                        viewModel, shouldShowUnfavorite, context, processingAction, scope, showNotification,
                        notificationMessage, notificationIsSuccess, notificationIcon, notificationKey
                    )
                }
            },
            onDownloadSelected = {
                showMoreOptionsSheet.value = false
                scope.launch {
                    executeRestoreFlow(
                        viewModel, context, processingAction, currentOperation, scope, showNotification,
                        notificationMessage, notificationIsSuccess, notificationIcon, notificationKey
                    )
                }
            },
            onDeleteSelected = {
                showMoreOptionsSheet.value = false
                scope.launch {
                    confirmDeleteSelection(viewModel, viewModel.getSelectedFiles(), deleteSkipToConfirmation, showDeleteBottomSheet)
                }
            },
            onDismiss = { showMoreOptionsSheet.value = false }
        )
    }

    if (showDeleteBottomSheet.value) {
        DeleteFilesBottomSheet(
            selectedCount = selectedCount.value,
            localFileExistence = localFileExistence.value,
            onDeleteOptionSelected = { option ->
                showDeleteBottomSheet.value = false
                viewModel.queueFilesForDeletion(selectedItemIds.value.toList(), option)
                viewModel.disableMultiSelectMode()
            },
            onDismiss = { showDeleteBottomSheet.value = false },
            selectedOption = deleteSkipToConfirmation.value
        )
    }

    // Selections with files in cold storage: the pending action goes on after the warning.
    if (showColdStorageWarningDialog.value) {
        AlertDialog(
            onDismissRequest = { showColdStorageWarningDialog.value = false },
            text = { Text(stringResource(R.string.album_cold_storage_warning)) },
            confirmButton = {
                TextButton(onClick = {
                    showColdStorageWarningDialog.value = false
                    if (pendingColdStorageWarningAction.value == "download") executeDownloadFlow()
                    pendingColdStorageWarningAction.value = null
                    processingAction.value = null
                }) { Text(stringResource(R.string.dialog_ok)) }
            },
            dismissButton = {
                TextButton(onClick = {
                    showColdStorageWarningDialog.value = false
                    pendingColdStorageWarningAction.value = null
                    processingAction.value = null
                }) { Text(stringResource(R.string.dialog_cancel)) }
            }
        )
    }
    if (showColdStorageMultiSelectDialog.value) {
        AlertDialog(
            onDismissRequest = { showColdStorageMultiSelectDialog.value = false },
            text = { Text(stringResource(R.string.album_cold_storage_selection)) },
            confirmButton = {
                AlbumDetailsColdStorageDialogButton(showColdStorageMultiSelectDialog, pendingColdStorageAction, coldStorageAnalysis)
            }
        )
    }
}
