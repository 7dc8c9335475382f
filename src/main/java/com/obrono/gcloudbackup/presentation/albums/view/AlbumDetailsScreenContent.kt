/*
 * Renders the body of the album details screen from state the caller hoists and from the view
 * model's grouped-items flow. The body shows one of five views: an error view, a loading
 * placeholder, an empty-album call to action, a filtered-empty placeholder, or the date-grouped
 * photo grid. User actions go back to the view model (filter changes, selection, opening the
 * viewer, cancelling a delete, hiding the download banner) or to the caller's navigation callback.
 * The only hoisted state written here is notification visibility, which is set to false on
 * dismiss.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.material.ExperimentalMaterialApi
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Collections
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import com.obrono.gcloudbackup.presentation.albums.components.AlbumDetailsLoadingState
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumFilter
import com.obrono.gcloudbackup.presentation.components.AnimatedDeleteCountdownBanner
import com.obrono.gcloudbackup.presentation.home.components.EmptyStateWithPlaceholder
import com.obrono.gcloudbackup.presentation.components.GenericErrorStateView
import com.obrono.gcloudbackup.presentation.components.FilterChips
import com.obrono.gcloudbackup.presentation.components.SlideInNotification
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.components.DownloadProgressBanner
import com.obrono.gcloudbackup.presentation.home.components.PhotoGridWithHeaders
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation
import com.obrono.gcloudbackup.util.ErrorInfo
import timber.log.Timber

/**
 * Scaffold content of the album details screen: pull-to-refresh box with the album
 * content, the refresh indicator and the overlay banners.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun AlbumDetailsScreenContent(
    paddingValues: PaddingValues,
    pullRefreshState: PullRefreshState,
    viewModel: AlbumDetailsViewModel,
    context: Context,
    token: String?,
    isMultiSelectMode: State<Boolean>,
    haptic: HapticFeedback,
    isSharedAlbum: State<Boolean>,
    albumItems: State<List<AlbumFileItem>>,
    selectedFilter: State<AlbumFilter>,
    albumAccessError: State<ErrorInfo?>,
    isLoading: State<Boolean>,
    onNavigateToHomeForAddMedia: (Long) -> Unit,
    albumId: Long,
    currentAlbum: State<AlbumEntity?>,
    selectedItemIds: State<Set<Long>>,
    isOwner: MutableState<Boolean>,
    isRefreshing: State<Boolean>,
    pendingDeleteOperation: State<PendingDeleteOperation?>,
    notificationMessage: MutableState<String>,
    showNotification: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationIsSuccess: MutableState<Boolean>,
    downloadBannerState: State<DownloadBannerState>
) {
    // The pullRefresh modifier makes the whole padded area respond to the pull gesture. Children
    // declared after the Column are drawn over it in declaration order. The delete countdown
    // banner and the download banner are both aligned BottomCenter, so when both are visible they
    // occupy the same spot and the download banner, declared last, is drawn on top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .pullRefresh(pullRefreshState)
    ) {
        // Holds the optional filter chips followed by exactly one of the content views chosen by
        // the if/else chain below.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){

            // Filter chips (only show when album has items)
            val groupedAlbumItems by viewModel.groupedAlbumItems.collectAsState()
            // The check uses the unfiltered albumItems rather than the grouped items. This keeps
            // the chips visible when the chosen filter leaves no groups, so the user can still
            // switch back.
            if (albumItems.value.isNotEmpty()) {
                // Labels are resolved once for this composition and keep the declaration order of
                // AlbumFilter.entries.
                val filterOptions = remember { AlbumFilter.entries.map { context.getString(it.labelRes) } }
                // The selected label is resolved to the same localized text as the options,
                // because FilterChips matches filters by their string.
                val selectedLabel = stringResource(selectedFilter.value.labelRes)
                // The label passed back is mapped to a filter by the first entry whose label
                // equals it. That means it must be one of filterOptions, and if two entries share
                // a label, the first declared one wins.
                FilterChips(
                    filters = filterOptions,
                    selectedFilter = selectedLabel,
                    onFilterSelected = { selected ->
                        viewModel.updateSelectedFilter(
                            AlbumFilter.entries.first { context.getString(it.labelRes) == selected }
                        )
                    },
                    modifier = Modifier.padding(vertical = 12.dp)
                )
            }
            // Error or loading states
            if (albumAccessError.value != null && !isLoading.value) {
                // This view is shown only once loading has finished, so a stale error does not
                // replace the loading placeholder. Retry reloads only when a token was given; with
                // a null token the retry button does nothing.
                GenericErrorStateView(
                    info = albumAccessError.value!!,
                    title = stringResource(R.string.album_unavailable_title),
                    message = stringResource(R.string.album_unavailable),
                    modifier = Modifier.fillMaxSize(),
                    onRetry = {
                        val t = token
                        if (t != null) viewModel.loadAlbumWithToken(t)
                    }
                )
            } else if (isLoading.value || (albumItems.value.isNotEmpty() && groupedAlbumItems.isEmpty() &&
                        selectedFilter.value != AlbumFilter.IMAGES && selectedFilter.value != AlbumFilter.VIDEOS)) {
                // Under the unfiltered view, the loading state also covers the case where items
                // exist but have no date groups yet. That keeps the grid from rendering empty, or
                // falling through to an empty state, during that gap.
                AlbumDetailsLoadingState(
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                // Media grid for album content - grouped by date
                if (groupedAlbumItems.isEmpty() && !isLoading.value && albumItems.value.isEmpty()) {
                    // Empty album state CTA
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(32.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // spacedBy applies between every child, including the Spacers. For
                        // example, Icon, then 16dp, then the 8dp Spacer, then 16dp, then the title
                        // leaves a 40dp gap.
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            // The content description is null because the title and description
                            // texts below convey the meaning.
                            Icon(
                                imageVector = Icons.Default.Collections,
                                contentDescription = null,
                                modifier = Modifier.size(80.dp),
                                tint = MaterialTheme.colorScheme.primary
                            )
                            // This extra 8dp adds to the 16dp arrangement spacing on both sides,
                            // widening the gap under the icon to 40dp.
                            Spacer(modifier = Modifier.height(8.dp))
                            // The title and description are separated only by the 16dp arrangement
                            // spacing, with no Spacer between them.
                            Text(
                                text = stringResource(R.string.album_details_empty_title),
                                style = MaterialTheme.typography.titleLarge,
                                color = MaterialTheme.colorScheme.onSurface,
                            )
                            // The secondary text uses onSurfaceVariant so it reads as less
                            // prominent than the title.
                            Text(
                                text = stringResource(R.string.album_details_empty_description),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // This is the same 8dp widening as above, giving 40dp between the
                            // description and the button.
                            Spacer(modifier = Modifier.height(8.dp))
                            // The button does not add media itself. It hands albumId to the
                            // caller's callback, which leads to the home screen for picking items.
                            Button(
                                onClick = {
                                    Timber.d("AlbumDetailsScreen: Add to Album CTA clicked")
                                    onNavigateToHomeForAddMedia(albumId)
                                },
                                shape = RoundedCornerShape(8.dp)
                            ) {
                                // The icon is decorative because the button text labels the
                                // action.
                                Icon(
                                    imageVector = Icons.Default.Add,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp)
                                )
                                // Button content is laid out in a row, so this Spacer is an 8dp
                                // horizontal gap between the icon and the label.
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(stringResource(R.string.add_to_album))
                            }
                        }
                    }
                } else if (groupedAlbumItems.isEmpty() && !isLoading.value) {
                    // Filtered empty state
                    val category = when (selectedFilter.value) {
                        // These are fixed strings, not string resources, and are passed to
                        // EmptyStateWithPlaceholder as they are.
                        AlbumFilter.IMAGES -> "Images"
                        // With items present and no groups, any filter other than IMAGES or VIDEOS
                        // is already routed to the loading placeholder above. So this branch is
                        // reached only under IMAGES or VIDEOS, and the "All" arm is not hit from
                        // here.
                        AlbumFilter.VIDEOS -> "Videos"
                        else -> "All"
                    }
                    // The Box centres the placeholder in the space below the chips.
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The placeholder receives the category word, not the enum or the
                        // localized chip label.
                        EmptyStateWithPlaceholder(
                            selectedFilter = category,
                        )
                    }
                } else {
                    // The header is built only outside multi-select mode and only when the album
                    // description has visible text. For example, a description of "   " is blank,
                    // so headerContent is null and the grid shows no header.
                    val headerContent: (@Composable () -> Unit)? = if (!isMultiSelectMode.value && currentAlbum.value?.description?.isNotBlank() == true) {
                        {
                            // The album is read again when the header composes. The empty-string
                            // fallback applies only if the album has become null after the check
                            // above.
                            val description = currentAlbum.value?.description ?: ""
                            // The photos header is reused as a plain title: every action callback
                            // is a no-op, and both showActions and isViewIconEnabled are false, so
                            // only the description text is meaningful.
                            com.obrono.gcloudbackup.presentation.home.components.PhotosHeader(
                                title = description,
                                onSettingsClick = {},
                                onSearchClick = {},
                                onTabClick = {},
                                viewModeToggle = {},
                                searchBar = {},
                                showActions = false,
                                isViewIconEnabled = false,
                                currentViewModeIcon = Icons.Default.Collections,
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    } else null
                    // The grid receives the filter as the enum name, such as "IMAGES", not the
                    // localized label used by the chips. The content padding gives 4dp on each
                    // side and 8dp at the bottom, with nothing at the top so the header sits
                    // flush.
                    PhotoGridWithHeaders(
                        photoGroups = groupedAlbumItems,
                        onPhotoClick = { photo: PhotoModel ->
                            if (isMultiSelectMode.value) {
                                // In multi-select mode a tap only toggles selection, with a light
                                // haptic tick, and never opens the viewer.
                                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                // Selection is keyed by the photo's id, which is the same id set
                                // passed back to the grid as selectedPhotoIds.
                                viewModel.toggleItemSelection(photo.id)
                            } else {
                                // The log line records the photo id before the viewer is opened.
                                Timber.d("AlbumDetailsScreen: Photo clicked: ${photo.id}")
                                // Outside multi-select mode, opening the viewer is delegated to
                                // the view model by item id.
                                viewModel.openPhotoViewer(photo.id)
                            }
                        },
                        onPhotoLongPress = { photo: PhotoModel ->
                            if ((isOwner.value || isSharedAlbum.value) && !isMultiSelectMode.value) {
                                // Long press enters multi-select mode only for the owner or in a
                                // shared album, and only when the mode is not already active. A
                                // long press while selecting does nothing.
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                // The mode is enabled before the toggle below, so the pressed item
                                // is selected as the first item of the new selection.
                                viewModel.enableMultiSelectMode()
                                // After this call the selection holds only the long-pressed item,
                                // assuming the mode started with an empty selection.
                                viewModel.toggleItemSelection(photo.id)
                            }
                        },
                        onHeaderSelectionChange = { year, dateString, selectAll ->
                            if (selectAll) {
                                // The header checkbox acts on the whole date group, identified by
                                // its year and date string, rather than on single photos.
                                viewModel.selectAllInDateGroup(year, dateString)
                            } else {
                                // Unchecking a header clears every selected photo in that same
                                // year and date group.
                                viewModel.deselectAllInDateGroup(year, dateString)
                            }
                        },
                        selectedFilter = selectedFilter.value.name,
                        isMultiSelectMode = isMultiSelectMode.value,
                        selectedPhotoIds = selectedItemIds.value,
                        albumDetailsViewModel = viewModel,
                        areAllPhotosSelectedInDateGroup = { year, dateString ->
                            viewModel.areAllPhotosSelectedInDateGroup(year, dateString)
                        },
                        areAnyPhotosSelectedInDateGroup = { year, dateString ->
                            viewModel.areAnyPhotosSelectedInDateGroup(year, dateString)
                        },
                        headerContent = headerContent,
                        contentPadding = PaddingValues(start = 4.dp, top = 0.dp, end = 4.dp, bottom = 8.dp),
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }

        }

        // Pull-to-refresh indicator
        PullRefreshIndicator(
            refreshing = isRefreshing.value,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter),
            backgroundColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.primary,
            scale = false
        )

        // Countdown banner for pending deletions
        AnimatedDeleteCountdownBanner(
            pendingOperation = pendingDeleteOperation.value,
            onCancel = { viewModel.cancelPendingDelete() },
            modifier = Modifier.align(Alignment.BottomCenter)
        )

        // Slide-in notification
        SlideInNotification(
            message = notificationMessage.value,
            isVisible = showNotification.value,
            onDismiss = { showNotification.value = false },
            icon = notificationIcon.value,
            isSuccess = notificationIsSuccess.value,
            modifier = Modifier
        )
        // Download progress banner
        DownloadProgressBanner(
            state = downloadBannerState.value,
            onDismiss = { viewModel.hideDownloadBanner() },
            modifier = Modifier.align(Alignment.BottomCenter)
        )
    }
}
