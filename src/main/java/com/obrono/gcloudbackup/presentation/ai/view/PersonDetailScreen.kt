/*
 * Shows one person's photos in a scrollable grid and ties the grid, its selection mode and its
 * bottom sheets to PersonDetailViewModel. The view model's StateFlows are collected here into
 * State holders, and those holders are passed to the top bar, bottom bar and content composables,
 * which read them directly. Events and results flow back from the view model: events open sheets,
 * navigate or show a slide-in notification. A delete result may launch a system permission dialog,
 * whose answer is returned to the view model. Download, share and delete actions run only inside
 * the interstitial ad's completion callback, which also loads the next ad before starting the
 * work.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PersonDetailEvent
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PersonDetailViewModel
import com.obrono.gcloudbackup.presentation.albums.components.AddToAlbumBottomSheet
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumsViewModel
import com.obrono.gcloudbackup.presentation.components.DeleteFilesBottomSheet
import com.obrono.gcloudbackup.presentation.components.MultiSelectMoreOptionsBottomSheet
import com.obrono.gcloudbackup.presentation.components.ShareOptionsBottomSheet
import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot
import com.obrono.gcloudbackup.presentation.photoviewer.PhotoViewerScreen
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Screen entry point. shouldRefresh and updatedPersonId tell the screen that the person was
 * edited; onRefreshHandled is called once that refresh has started. The remaining callbacks hand
 * navigation and album results to the caller.
 */
@Composable
fun PersonDetailScreen(
    onNavigateBack: () -> Unit,
    onNavigateToEditPerson: (Long, String, Int, String?) -> Unit,
    shouldRefresh: Boolean = false,
    updatedPersonId: Long? = null,
    onRefreshHandled: () -> Unit = {},
    onAlbumCreated: (Long, String) -> Unit = { _, _ -> },
    onPhotosAddedToAlbum: (List<Long>) -> Unit = {},
    onNavigateToSuggestedFaces: (Long) -> Unit = {},
    viewModel: PersonDetailViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // Coroutines launched from this scope, such as notification animations and the delete check,
    // are cancelled when the screen leaves the composition.
    val scope = rememberCoroutineScope()
    // Both the State holder and its delegated value are kept: the holder goes to
    // PersonDetailScreenContent, and the value supplies the pagination and refresh keys used here.
    val uiStateHolder = viewModel.uiState.collectAsState()
    val uiState by uiStateHolder
    val shouldShowAds = AdsConfig.shouldShowAdsFlow.collectAsState()
    val downloadBannerState = viewModel.downloadBannerState.collectAsState()
    val pendingDeleteOperation = viewModel.pendingDeleteOperation.collectAsState()
    val groupedFiles = viewModel.groupedFiles.collectAsState()
    val isMultiSelectModeHolder = viewModel.isMultiSelectMode.collectAsState()
    val isMultiSelectMode by isMultiSelectModeHolder
    val selectedItemIds = viewModel.selectedItemIds.collectAsState()
    // A non-null snapshot from the view model opens the full-screen photo viewer at the end of
    // this function. It takes precedence over eventViewerSnapshot.
    val photoViewerSnapshot by viewModel.photoViewerSnapshot.collectAsState()
    // A snapshot handed over by an OpenPhotoViewer event, shown like the view model's own
    var eventViewerSnapshot by remember { mutableStateOf<PhotoViewerSnapshot?>(null) }
    // Shared by the pagination check below and the grid inside PersonDetailScreenContent, so both
    // see the same scroll position.
    val gridState = rememberLazyGridState()

    // Notification state for slide-in notifications
    val showNotificationHolder = remember { mutableStateOf(false) }
    // These notification holders are written only by showSlideInNotification and are read by
    // PersonDetailScreenContent, which draws the notification.
    var showNotification by showNotificationHolder
    val notificationMessageHolder = remember { mutableStateOf("") }
    var notificationMessage by notificationMessageHolder
    val notificationIsSuccessHolder = remember { mutableStateOf(true) }
    var notificationIsSuccess by notificationIsSuccessHolder
    val notificationIconHolder = remember {
        mutableStateOf<androidx.compose.ui.graphics.vector.ImageVector?>(null)
    }
    var notificationIcon by notificationIconHolder
    var notificationKey by remember { mutableIntStateOf(0) }

    // BottomSheet visibility states
    var showAddToAlbumSheet by remember { mutableStateOf(false) }
    val showShareOptionsHolder = remember { mutableStateOf(false) }
    var showShareOptions by showShareOptionsHolder
    var showMoreOptionsSheet by remember { mutableStateOf(false) }
    val showDeleteSheetHolder = remember { mutableStateOf(false) }
    var showDeleteSheet by showDeleteSheetHolder
    // PersonDetailDeleteCheck receives this holder and may set a preset option. The delete sheet
    // shows that option, and dismissing the sheet resets it to null.
    val selectedDeleteOptionHolder = remember { mutableStateOf<DeleteOption?>(null) }
    var selectedDeleteOption by selectedDeleteOptionHolder
    // Filled only by the photo viewer's add-to-album action. While it is empty, the album sheet
    // falls back to the IDs supplied by the view model.
    var selectedPhotoIds by remember { mutableStateOf<List<Long>>(emptyList()) }
    // Passed to PersonDetailDeleteCheck and then given to the delete sheet as localFileExistence,
    // keyed by file ID.
    val selectedPhotoMapHolder = remember { mutableStateOf<Map<Long, Boolean>>(emptyMap()) }
    val selectedPhotoMap by selectedPhotoMapHolder

    // Helper function for slide-in notifications
    fun showSlideInNotification(
        message: String,
        isSuccess: Boolean = true,
        icon: ImageVector? = null
    ) {
        // Each call runs in its own coroutine. If a notification is already visible, it is hidden
        // and the code waits 250 ms so the exit animation can finish. The new message, colour and
        // icon are set while the notification is hidden, and only then is it shown again, so the
        // old text never appears with the new animation.
        scope.launch {
            // If notification is already showing, hide it first
            if (showNotification) {
                showNotification = false
                kotlinx.coroutines.delay(250) // Wait for hide animation to complete
            }

            // Update notification content
            notificationMessage = message
            notificationIsSuccess = isSuccess
            notificationIcon = icon
            // Goes up by one each time a notification is shown, so every showing gets its own
            // value even when the message repeats.
            notificationKey++

            // Show notification
            showNotification = true
        }
    }

    // Launcher for IntentSender permission
    val permissionLauncher = rememberLauncherForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        val accepted = result.resultCode == android.app.Activity.RESULT_OK

        // Show error notification if user denied permission
        if (!accepted) {
            // A denied or cancelled system dialog produces a warning. The view model is still told
            // about the result below.
            showSlideInNotification(
                context.getString(R.string.error_delete_operation_issue),
                false,
                Icons.Default.Warning
            )
        }

        // Always notify ViewModel and reset state
        viewModel.handleDeletePermissionResult(accepted)
        // Runs for both accepted and denied results. Resetting deleteResult to null changes the
        // LaunchedEffect key, so a later result, even one equal to this one, starts the effect
        // again.
        viewModel.clearDeleteResult()
    }

    // Observe delete results
    val deleteResult by viewModel.deleteResult.collectAsState()
    // Restarts whenever deleteResult changes. Each branch ends by clearing the result, except a
    // successful permission launch; that case is cleared by the launcher callback.
    LaunchedEffect(deleteResult) {
        when (val result = deleteResult) {
            is DeleteResult.RequiresPermission -> {
                // Launch system permission dialog
                try {
                    // The IntentSender from the result's intent is wrapped in a request for
                    // StartIntentSenderForResult. The user's answer then arrives in
                    // permissionLauncher's callback.
                    val intentSender = result.intent.intentSender
                    val request = IntentSenderRequest.Builder(intentSender).build()
                    permissionLauncher.launch(request)
                } catch (e: Exception) {
                    // If the launch throws, the error is logged, a warning is shown and the result
                    // is cleared, so the screen does not get stuck holding a pending permission
                    // result.
                    Timber.e(e, "Error launching delete permission request")
                    showSlideInNotification(
                        context.getString(R.string.error_delete_operation_issue),
                        false,
                        Icons.Default.Warning
                    )
                    viewModel.clearDeleteResult()
                }
            }
            is DeleteResult.Success, is DeleteResult.Failure -> {
                // Clear result after handling
                viewModel.clearDeleteResult()
            }
            // Nothing is pending, which is also the state right after every clearDeleteResult
            // call.
            null -> {
                // No result to handle
            }
        }
    }

    //pagination
    val shouldLoadMore = remember {
        // True only when the grid has moved off its very top, the list is not empty, and the last
        // visible item is among the final five. For example, with 40 items, a last visible index
        // of 35 triggers loading (35 >= 35) but 34 does not. A short list that fits without
        // scrolling never triggers it.
        derivedStateOf {
            // When no items are visible, the index falls back to 0.
            val lastVisibleIndex = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val totalItems = gridState.layoutInfo.totalItemsCount
            (gridState.firstVisibleItemIndex > 0 ||
                    gridState.firstVisibleItemScrollOffset > 0) && lastVisibleIndex >= totalItems - 5 && totalItems > 0
        }
    }

    // Load more photos when scrolled near the end
    LaunchedEffect(shouldLoadMore.value, uiState.hasMore, uiState.isLoadingMore) {
        // The effect is keyed on all three values, so it checks again when a load finishes. The
        // isLoadingMore guard keeps a second request from starting while one is running.
        if (shouldLoadMore.value && uiState.hasMore && !uiState.isLoadingMore) {
            viewModel.loadMorePhotos()
        }
    }

    // Handle refresh when face ID changes
    LaunchedEffect(shouldRefresh, updatedPersonId) {
        // Nothing happens until the caller sets shouldRefresh.
        if (shouldRefresh) {
            // If the face ID has changed, update the current face ID and fetch new data
            if (updatedPersonId != null && updatedPersonId != viewModel.personId) {
                Timber.d("PersonDetailScreen: Face ID changed from ${viewModel.personId} to $updatedPersonId")
                // A different ID from the edit flow switches the view model to that person, for
                // example after the face was merged into another one.
                viewModel.updatePersonId(updatedPersonId)
            } else {
                // Same ID, just refresh the current data
                Timber.d("PersonDetailScreen: Refreshing data after edit (same face ID)")
                // Same ID, or none given: the current person is reloaded in place.
                viewModel.refresh()
            }
            // Called after either branch so the caller can reset shouldRefresh. The effect runs
            // again only when the flag or the ID changes.
            onRefreshHandled()
        }
    }

    // Handle back from multiselect
    BackHandler(enabled = isMultiSelectMode) {
        // The two BackHandlers have opposite enabled flags, so only one is active at a time. In
        // selection mode, Back clears the selection instead of leaving the screen.
        viewModel.exitSelectionMode()
    }

    // Outside selection mode, Back leaves the screen.
    BackHandler(enabled = !isMultiSelectMode) { onNavigateBack() }

    // Collect ViewModel event for max selection reached
    // Keep reference to current toast to cancel it when new one appears
    val currentToast = remember { mutableStateOf<android.widget.Toast?>(null) }
    LaunchedEffect(Unit) {
        viewModel.maxSelectionReached.collect {
            // The previous toast is cancelled before a new one is made, so repeatedly reaching the
            // limit does not queue up a row of toasts.
            currentToast.value?.cancel()
            currentToast.value = android.widget.Toast.makeText(
                context,
                context.getString(R.string.photo_selection_max),
                android.widget.Toast.LENGTH_SHORT
            )
            currentToast.value?.show()
        }
    }

    // Load interstitial ad for PersonDetailScreen
    LaunchedEffect(Unit) {
        // The first ad is loaded once when the screen opens. Each ad callback below loads the next
        // one before doing its own work.
        viewModel.interstitialAdUtil.loadInterstitialAd(context)
    }

    val displayPerson = uiState.person
    // Logs the shown person's name, thumbnail and relationship on every recomposition.
    Timber.d("PersonDetailScreen: displayPerson=${displayPerson?.name}, thumbnailUrl=${displayPerson?.thumbnailUrl}, relationship=${displayPerson?.relationship}")

    // Collect ViewModel events
    LaunchedEffect(Unit) {
        // Maps each one-shot event from the view model to navigation, a notification, a sheet flag
        // or the viewer snapshot.
        viewModel.events.collectLatest { event ->
            when (event) {
                is PersonDetailEvent.NavigateBack -> onNavigateBack()
                is PersonDetailEvent.NavigateToEditPerson -> {
                    // A missing name is passed on as an empty string. The thumbnail URL may stay
                    // null.
                    onNavigateToEditPerson(
                        event.personId,
                        event.personName ?: "",
                        event.relationshipValue,
                        event.thumbnailUrl
                    )
                }

                is PersonDetailEvent.ShowError -> {
                    // Errors are shown in the failure style with a warning icon.
                    showSlideInNotification(event.message, false, Icons.Default.Warning)
                }

                is PersonDetailEvent.ShowSuccess -> {
                    // Successes use the success style and no icon.
                    showSlideInNotification(event.message, true)
                }

                is PersonDetailEvent.ShowAddToAlbumSheet -> {
                    // Show AddToAlbumBottomSheet
                    showAddToAlbumSheet = true
                }

                is PersonDetailEvent.ShowMoreOptionsSheet -> {
                    // Show MoreOptionsBottomSheet
                    showMoreOptionsSheet = true
                }

                is PersonDetailEvent.NavigateToSuggestedFaces -> onNavigateToSuggestedFaces(event.faceId)

                is PersonDetailEvent.OpenPhotoViewer -> eventViewerSnapshot = event.snapshot
            }
        }
    }

    val isDarkTheme = isSystemInDarkTheme()
    // State holders are passed instead of their values, so each bar and the content read only the
    // state they need. PersonDetailScreenContent returns a function, which is invoked with the
    // Scaffold's padding.
    Scaffold(
        topBar = {
            PersonDetailTopBarContent(
                isMultiSelectMode = isMultiSelectModeHolder,
                selectedItemIds = selectedItemIds,
                onNavigateBack = onNavigateBack,
                viewModel = viewModel
            )
        },
        bottomBar = {
            PersonDetailBottomContent(
                viewModel = viewModel,
                context = context,
                shouldShowAds = shouldShowAds,
                isMultiSelectMode = isMultiSelectModeHolder,
                selectedItemIds = selectedItemIds,
                showShareOptionsSheet = showShareOptionsHolder
            )
        }
    ) { paddingValues ->
        PersonDetailScreenContent(
            viewModel = viewModel,
            uiState = uiStateHolder,
            gridState = gridState,
            groupedFiles = groupedFiles,
            isMultiSelectMode = isMultiSelectModeHolder,
            selectedItemIds = selectedItemIds,
            displayPerson = displayPerson,
            notificationMessage = notificationMessageHolder,
            showNotification = showNotificationHolder,
            notificationIcon = notificationIconHolder,
            notificationIsSuccess = notificationIsSuccessHolder,
            pendingDeleteOperation = pendingDeleteOperation,
            downloadBannerState = downloadBannerState
        )(paddingValues)
    }

    // AddToAlbumBottomSheet
    if (showAddToAlbumSheet) {
        // Obtained only while the sheet is open.
        val albumsViewModel: AlbumsViewModel = hiltViewModel()
        // Photo-viewer IDs take priority. For example, choosing add-to-album on a single photo in
        // the viewer sends just that photo, even while other items are selected in the grid;
        // otherwise the first component of getUploadedFileIds() is used.
        val selectedIds =
            if (selectedPhotoIds.isNotEmpty()) selectedPhotoIds else viewModel.getUploadedFileIds().first
        // Every way out of the sheet clears selectedPhotoIds, so the next opening falls back to
        // the view model's IDs again.
        AddToAlbumBottomSheet(
            selectedPhotoIds = selectedIds,
            onDismiss = {
                showAddToAlbumSheet = false
                selectedPhotoIds = emptyList()
            },
            onAlbumCreated = { albumId, albumName ->
                viewModel.exitSelectionMode()
                showAddToAlbumSheet = false
                selectedPhotoIds = emptyList()
                onAlbumCreated(albumId, albumName)
            },
            onPhotosAddedToAlbum = {
                viewModel.exitSelectionMode()
                showAddToAlbumSheet = false
                selectedPhotoIds = emptyList()
                onPhotosAddedToAlbum(selectedIds)
            },
            albumsViewModel = albumsViewModel
        )
    }

    // MoreOptionsBottomSheet
    if (showMoreOptionsSheet) {
        // Recomputed on each recomposition from the view model's current selection.
        val selectedFiles = viewModel.getSelectedFiles()
        // True only if every selected file has isFavorite == 1, and also true for an empty list.
        // With three files, two of them favourites, it is false, so the toggle below marks all
        // three as favourites.
        val allFavorites = selectedFiles.all { it.isFavorite == 1 }
        MultiSelectMoreOptionsBottomSheet(
            selectedCount = selectedFiles.size,
            allSelectedFavorites = allFavorites,
            onDismiss = { showMoreOptionsSheet = false },
            onToggleFavorite = {
                showMoreOptionsSheet = false
                viewModel.toggleFavoriteForSelectedFiles(!allFavorites)
            },
            onDownloadSelected = {
                showMoreOptionsSheet = false
                viewModel.interstitialAdUtil.showInterstitialAd(context as Activity) {
                    // The next ad is loaded first so it is ready for the next action. Then the
                    // selected photos are downloaded.
                    viewModel.interstitialAdUtil.loadInterstitialAd(context)
                    viewModel.downloadSelectedPhotos(true)
                }
            },
            onDeleteSelected = {
                showMoreOptionsSheet = false
                // Show delete bottom sheet
                scope.launch {
                    // Runs the delete check in the screen's scope. It gets the map, option and
                    // visibility holders, so it decides what the delete sheet shows and whether it
                    // opens.
                    PersonDetailDeleteCheck(viewModel, selectedPhotoMapHolder, selectedDeleteOptionHolder, showDeleteSheetHolder)()
                }
            }
        )
    }
    // Share options bottom sheet
    if (showShareOptions) {
        // This list is taken when the sheet composes, and both share actions work on it.
        val selectedFiles = viewModel.getSelectedFiles()
        ShareOptionsBottomSheet(
            selectedFiles.size,
            onShareLink = {
                showShareOptions = false
                Timber.d("User selected: Share Link for ${selectedFiles.size} files")

                viewModel.interstitialAdUtil.showInterstitialAd(context as Activity) {
                    viewModel.interstitialAdUtil.loadInterstitialAd(context)

                    // A link result opens a plain-text ACTION_SEND chooser holding the URL, then
                    // leaves selection mode. An error shows a warning and keeps the selection, and
                    // Loading is ignored.
                    viewModel.createShareLinkAsync(selectedFiles) { shareLinkResult ->
                        when (shareLinkResult) {
                            is CreateShareLinkResult.Success -> {
                                Timber.d("Share link created: ${shareLinkResult.shareUrl}")
                                // Starting the chooser needs the Activity behind the context.
                                val activity = context as android.app.Activity
                                val sendIntent = Intent().apply {
                                    action = Intent.ACTION_SEND
                                    type = "text/plain"
                                    putExtra(Intent.EXTRA_TEXT, shareLinkResult.shareUrl)
                                }
                                activity.startActivity(
                                    Intent.createChooser(
                                        sendIntent,
                                        context.getString(R.string.share_via)
                                    )
                                )
                                viewModel.exitSelectionMode()
                            }

                            is CreateShareLinkResult.Error -> {
                                Timber.e("Failed to create share link: ${shareLinkResult.message}")
                                showSlideInNotification(
                                    shareLinkResult.message, false,
                                    Icons.Default.Warning
                                )
                            }

                            is CreateShareLinkResult.Loading -> {}
                        }
                    }
                }
            },
            onShareFiles = {
                showShareOptions = false
                Timber.d("User selected: Share Files for ${selectedFiles.size} files")

                viewModel.interstitialAdUtil.showInterstitialAd(context as Activity) {
                    viewModel.interstitialAdUtil.loadInterstitialAd(context)

                    // Files that are ready open a chooser with the use case's own intent. Files
                    // that first need downloading show a count and leave selection mode, and a
                    // failure keeps the selection so the user can try again.
                    viewModel.shareMultipleFilesAsync(selectedFiles) { result ->
                        when (result) {
                            is ShareMultipleFilesUseCase.ShareResult.ReadyToShare -> {
                                Timber.d("Files ready to share")
                                val activity = context as android.app.Activity
                                activity.startActivity(
                                    Intent.createChooser(
                                        result.intent,
                                        context.getString(R.string.share_via)
                                    )
                                )
                                viewModel.exitSelectionMode()
                            }
                            is ShareMultipleFilesUseCase.ShareResult.DownloadStarted -> {
                                Timber.d("Download started for ${result.totalFiles} files")
                                // The file count fills the string's placeholder, for example 4 for
                                // four files being downloaded.
                                val message = context.getString(
                                    R.string.people_downloading_for_sharing,
                                    result.totalFiles
                                )
                                showSlideInNotification(message, true, null)
                                viewModel.exitSelectionMode()
                            }
                            is ShareMultipleFilesUseCase.ShareResult.Failed -> {
                                Timber.e("Failed to share files: ${result.message}")
                                showSlideInNotification(
                                    result.message, false,
                                    Icons.Default.Warning
                                )
                            }
                        }
                    }
                }
            }, onDismiss = {
                Timber.d("Share options dismissed")
                showShareOptions = false
            }
        )
    }

    // People-specific Delete Files Bottom Sheet
    if (showDeleteSheet) {
        // The count shown matches the view model's current selection. The local-file map comes
        // from the earlier delete check.
        val selectedFiles = viewModel.getSelectedFiles()

        DeleteFilesBottomSheet(
            selectedCount = selectedFiles.size,
            localFileExistence = selectedPhotoMap,
            onDeleteOptionSelected = { deleteOption ->
                showDeleteSheet = false

                // Show interstitial ad before deletion
                viewModel.interstitialAdUtil.showInterstitialAd(context as Activity) {
                    viewModel.interstitialAdUtil.loadInterstitialAd(context)

                    // Delete results come back through deleteResult, which the LaunchedEffect
                    // above handles, including any permission request.
                    viewModel.deleteSelectedFiles(deleteOption)
                }
            },
            onDismiss = {
                showDeleteSheet = false
                selectedDeleteOption = null
            },
            selectedOption = selectedDeleteOption
        )
    }

    // Photo viewer snapshot — shown as fullscreen overlay using snapshot state
    (photoViewerSnapshot ?: eventViewerSnapshot)?.let { snapshot ->
        com.obrono.gcloudbackup.presentation.photoviewer.PhotoViewerScreen(
            snapshot.photos,
            snapshot.selectedPhotoId,
            false,
            null,
            onClose = {
                eventViewerSnapshot = null
                viewModel.closePhotoViewer()
                viewModel.applyViewerFavoriteChanges()
            },
            onNavigateToAddToAlbum = { photoIds, _ ->
                selectedPhotoIds = photoIds
                showAddToAlbumSheet = true
            }
        )
    }

}
