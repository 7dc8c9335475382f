/*
 * Shows a paged grid of photos in which the user picks one as a thumbnail, and relays the choice
 * back through navigation callbacks. The screen reads `SelectThumbnailViewModel.uiState` for
 * photos, the selection and loading flags, and asks the view model for the next page when the grid
 * scrolls near its end. Buttons never navigate directly: back, Done and taps only call view model
 * methods. Screen exits happen only when the view model emits `NavigateBack` or `ConfirmSelection`
 * on its event flow. `SelectableThumbnailItem` draws one cell, which can be a photo or a
 * placeholder, plus the selection border and badge.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.ai.viewmodel.SelectThumbnailEvent
import com.obrono.gcloudbackup.presentation.ai.viewmodel.SelectThumbnailViewModel
import com.obrono.gcloudbackup.presentation.ai.viewmodel.ThumbnailPhoto
import com.obrono.gcloudbackup.presentation.home.components.GlideImageLoader
import com.obrono.gcloudbackup.presentation.home.components.PhotoGridSkeletonLoader
import kotlinx.coroutines.flow.collectLatest

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectThumbnailScreen(
    onBack: () -> Unit,
    onThumbnailSelected: (fileId: Long, thumbnailUrl: String?, faceThumbUrl: String?) -> Unit,
    viewModel: SelectThumbnailViewModel = hiltViewModel(),
) {
    // Each new state emitted by the view model triggers recomposition, so all reads of `uiState`
    // below see the latest snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val gridState = rememberLazyGridState()

    val isDark = isSystemInDarkTheme()
    val accentColor = if (isDark) Color(0xFF8B7FE8) else Color(0xFF528CDA)

    // `derivedStateOf` makes readers recompose only when the boolean flips, not on every scroll
    // frame that changes the layout info. Example: with 30 items and last visible index 25, 25 >=
    // 30 - 5 is true.
    val shouldLoadMore by remember {
        derivedStateOf {
            val lastVisible = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val totalItems = gridState.layoutInfo.totalItemsCount
            // On an empty grid `lastVisible` falls back to 0 and 0 >= -5 would pass, so the
            // `totalItems > 0` check keeps paging from starting before anything is laid out.
            lastVisible >= totalItems - 5 && totalItems > 0
        }
    }

    // The effect restarts whenever any key changes. Once a page finishes, `isLoadingMore` turns
    // false and the check runs again, so if the grid is still near its end the next page is
    // requested. The `isLoadingMore` guard prevents a second request while one is in flight.
    LaunchedEffect(shouldLoadMore, uiState.hasMore, uiState.isLoadingMore) {
        if (shouldLoadMore && uiState.hasMore && !uiState.isLoadingMore) {
            viewModel.loadMore()
        }
    }

    // The `Unit` key means the collector starts once while the screen is in composition.
    // `collectLatest` cancels the previous handler when a new event arrives, so a suspended
    // `showSnackbar` is dropped if another event follows before it is dismissed.
    LaunchedEffect(Unit) {
        viewModel.events.collectLatest { event ->
            when (event) {
                is SelectThumbnailEvent.ShowError -> snackbarHostState.showSnackbar(event.message)
                is SelectThumbnailEvent.ConfirmSelection -> onThumbnailSelected(event.fileId, event.thumbnailUrl, event.faceThumbUrl)
                is SelectThumbnailEvent.NavigateBack -> onBack()
            }
        }
    }

    // The back arrow calls `viewModel.cancel()` rather than `onBack`, so leaving the screen
    // depends on the view model emitting `NavigateBack`.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = stringResource(R.string.select_thumbnail_title),
                        style = MaterialTheme.typography.titleMedium,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { viewModel.cancel() }) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.album_action_back),
                        )
                    }
                },
                actions = {
                    TextButton(
                        onClick = { viewModel.confirmSelection() },
                        enabled = uiState.selectedFileId != null,
                    ) {
                        // Done is enabled only while `selectedFileId` is non-null, so
                        // `confirmSelection` is never called from here without a selection.
                        Text(
                            text = stringResource(R.string.select_thumbnail_done),
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // Branch order matters here. `isLoading` is checked before emptiness, so the
            // empty-state text appears only after the first load finishes with no photos.
            when {
                uiState.isLoading -> {
                    // The skeleton uses a fixed 3-column layout, while the real grid below sizes
                    // its columns adaptively.
                    PhotoGridSkeletonLoader(
                        modifier = Modifier.fillMaxSize(),
                        itemCount = 18,
                        columns = 3,
                    )
                }

                uiState.photos.isEmpty() -> {
                    Text(
                        text = stringResource(R.string.people_empty_grid),
                        modifier = Modifier.align(Alignment.Center),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                }

                else -> {
                    // Adaptive cells fit as many columns of at least 108dp as the width allows and
                    // stretch them to fill the row. On a 360dp screen, 352dp remains after
                    // padding, and three columns need 3×108 + 2×4 = 332dp, so three fit.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(108.dp),
                        modifier = Modifier.fillMaxSize(),
                        state = gridState,
                        contentPadding = PaddingValues(4.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // Keying by `fileId` keeps each cell's identity and scroll position stable
                        // when new pages are appended. The lazy grid rejects duplicate keys, so
                        // each `fileId` in `photos` must be unique.
                        items(uiState.photos, key = { it.fileId }) { photo ->
                            SelectableThumbnailItem(
                                photo = photo,
                                isSelected = uiState.selectedFileId == photo.fileId,
                                accentColor = accentColor,
                                onClick = { viewModel.selectPhoto(photo.fileId) },
                            )
                        }
                    }
                }
            }

            // This sits outside the `when`, so the small spinner is drawn over the bottom of the
            // grid while a further page loads.
            if (uiState.isLoadingMore) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(16.dp)
                        .size(24.dp),
                    color = accentColor,
                    strokeWidth = 2.dp,
                )
            }
        }
    }
}

/**
 * Renders one square cell. Selection is shown by an accent border and an animated circular badge
 * in the bottom-end corner. The caller supplies `isSelected` and handles taps, so the cell holds
 * no selection state of its own.
 */
@Composable
private fun SelectableThumbnailItem(
    photo: ThumbnailPhoto,
    isSelected: Boolean,
    accentColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val isDark = isSystemInDarkTheme()

    // `clip` comes before `clickable`, so the touch ripple stays inside the rounded corners. The
    // border uses the same 8dp shape so it follows the clipped outline.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .then(
                if (isSelected) {
                    Modifier.border(width = 3.dp, color = accentColor, shape = RoundedCornerShape(8.dp))
                } else {
                    Modifier
                },
            ),
    ) {
        // Photos without a thumbnail URL still get a tappable cell, filled with a theme-dependent
        // solid colour instead of an image.
        if (photo.thumbnailUrl != null) {
            GlideImageLoader(
                imageUrl = photo.thumbnailUrl,
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentScale = ContentScale.Crop,
            )
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(if (isDark) Color(0xFF1E1B4B) else Color(0xFFE0E7FF)),
            )
        }

        // The badge scales in and out as `isSelected` changes, so moving the selection animates
        // both the old and the new cell.
        AnimatedVisibility(
            visible = isSelected,
            modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp),
            enter = scaleIn(),
            exit = scaleOut(),
        ) {
            // The Surface has no content, so the badge is a plain filled circle in the accent
            // colour.
            Surface(
                modifier = Modifier.size(28.dp),
                shape = CircleShape,
                color = accentColor,
            ) {
            }
        }
    }
}
