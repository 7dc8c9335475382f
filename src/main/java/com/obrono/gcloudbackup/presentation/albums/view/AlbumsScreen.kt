/*
 * Shows the user's albums and lets them open, delete or share one, driven by state flows from
 * AlbumsViewModel. The screen collects the list state, search query, delete state and share state,
 * and renders one branch for each AlbumsUiState: waiting for sync, loading, empty, error or
 * success. Local state records the album picked from a grid item's menu and which overlay is open:
 * the context menu, the delete confirmation or the share sheet. Delete and share calls go to the
 * view model, and LaunchedEffects react to their results by closing overlays, showing toasts and
 * resetting the view model state. The grid keeps its scroll position across recreation and jumps
 * to the top when a new non-empty search query arrives.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.presentation.albums.components.AlbumContextMenuBottomSheet
import com.obrono.gcloudbackup.presentation.albums.components.AlbumsWaitingForSyncState
import com.obrono.gcloudbackup.presentation.albums.components.ShareAlbumBottomSheet
import com.obrono.gcloudbackup.presentation.albums.model.AlbumItem
import com.obrono.gcloudbackup.presentation.albums.model.AlbumsUiState
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumsViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The opt-in is needed for the material pull-to-refresh APIs (rememberPullRefreshState,
 * pullRefresh, PullRefreshIndicator), which come from the older material package rather than
 * material3.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AlbumsScreen(
    modifier: Modifier = Modifier,
    onAlbumClick: (AlbumItem) -> Unit = {},
    onCreateFirstAlbum: (() -> Unit)? = null,
    viewModel: AlbumsViewModel = hiltViewModel()
) {
    // The context is used for analytics calls, toasts and string lookups in both the composable
    // body and the event callbacks.
    val context = LocalContext.current
    // This scope belongs to the composition and is cancelled when the screen leaves it; only the
    // context menu's share callback uses it.
    val scope = rememberCoroutineScope()

    // This runs on every recomposition, not once, so it logs each time any collected state
    // changes.
    Timber.d("AlbumsScreen: Composing Albums screen")

    // Log screen view on first composition
    LaunchedEffect(Unit) {
        // A Unit key runs this once per entry into composition; it runs again if the screen leaves
        // and comes back.
        AnalyticsHelper.logScreenView(context, "Screen Albums")
        Timber.d("AlbumsScreen: Screen view logged")
    }

    // Check sync status when the screen enters composition
    LaunchedEffect(Unit) {
        Timber.d("AlbumsScreen: Screen resumed, checking sync status")
        // This has its own Unit-keyed effect, so it runs independently of the analytics effect
        // above.
        viewModel.onAlbumsScreenResumed()
    }

    // Collect all state flows
    val uiState by viewModel.uiState.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    val deleteAlbumState by viewModel.deleteAlbumState.collectAsState()
    // The State object itself is kept so it can be passed to ShowShareAlbumErrorToast and read
    // there, while the delegate below reads its current value for this function.
    val shareAlbumStateHolder = viewModel.shareAlbumState.collectAsState()
    val shareAlbumState by shareAlbumStateHolder
    ShowShareAlbumErrorToast(shareAlbumStateHolder)

    // Track which album is selected for actions
    val selectedAlbumForActionHolder = remember { mutableStateOf<AlbumItem?>(null) }
    var selectedAlbumForAction by selectedAlbumForActionHolder
    // These flags use plain remember, not rememberSaveable, so they start again at false when the
    // composition is recreated.
    var showContextMenu by remember { mutableStateOf(false) }
    var showDeleteConfirmation by remember { mutableStateOf(false) }
    val showShareSheetHolder = remember { mutableStateOf(false) }
    var showShareSheet by showShareSheetHolder
    // This holds the AlbumEntity returned by a successful share call. The share sheet prefers its
    // name, token and shared flag over the list item.
    val selectedAlbumEntityHolder = remember { mutableStateOf<AlbumEntity?>(null) }
    var selectedAlbumEntity by selectedAlbumEntityHolder

    // Handle delete album state changes
    LaunchedEffect(deleteAlbumState) {
        // The effect restarts whenever deleteAlbumState changes. Success and Error each close the
        // dialog and then call resetDeleteAlbumState, which moves the state to a value handled by
        // the empty else branch. Because the flow is a StateFlow and the effect is keyed on equal
        // values, a later result identical to an unreset one would not be seen again.
        when (val state = deleteAlbumState) {
            is RequestState.Success -> {
                Timber.d("AlbumsScreen: Album deleted successfully")
                showDeleteConfirmation = false
                selectedAlbumForAction = null
                Toast.makeText(
                    context,
                    context.getString(R.string.album_deleted_successfully),
                    Toast.LENGTH_SHORT
                ).show()
                viewModel.resetDeleteAlbumState()
            }
            is RequestState.Error -> {
                Timber.e("AlbumsScreen: Error deleting album: ${state.message}")
                // Unlike the Success branch, this leaves selectedAlbumForAction set. The dialog
                // still disappears because its condition also needs showDeleteConfirmation.
                showDeleteConfirmation = false
                Toast.makeText(
                    context,
                    context.getString(R.string.album_delete_error, state.message),
                    Toast.LENGTH_SHORT
                ).show()
                viewModel.resetDeleteAlbumState()
            }
            else -> {}
        }
    }

    // Handle share album state changes
    LaunchedEffect(shareAlbumState) {
        // The explicit cast below is needed because shareAlbumState is a delegated local, which
        // Kotlin cannot smart cast after the is check. A success with no selected album is
        // ignored.
        if (shareAlbumState is RequestState.Success && selectedAlbumForAction != null) {
            // Album share toggled successfully - update the entity
            selectedAlbumEntity = (shareAlbumState as RequestState.Success<AlbumEntity>).data
        }
    }

    // Pull-to-refresh state for Albums
    val isRefreshing = when (val s = uiState) {
        is AlbumsUiState.Success -> s.isRefreshing
        is AlbumsUiState.Empty -> s.isRefreshing
        else -> false
    }
    
    // onRefresh asks the view model to reload. The spinner follows isRefreshing from uiState, so
    // it stops only when the view model publishes a non-refreshing state.
    val pullState = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = {
            Timber.d("AlbumsScreen: Pull-to-refresh triggered")
            viewModel.refreshAlbums()
        }
    )

    // The floating button exists only in the Success state. Its click reuses onCreateFirstAlbum
    // and does nothing when that callback is null.
    Scaffold(
        modifier = modifier,
        floatingActionButton = {
            if (uiState is AlbumsUiState.Success) {
                FloatingActionButton(
                    onClick = {
                        Timber.d("AlbumsScreen: FAB clicked to create new album")
                        AnalyticsHelper.logButtonClick(
                            context,
                            "Screen Albums - action - Create Album"
                        )
                        onCreateFirstAlbum?.invoke()
                    },
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ) {
                    Icon(Icons.Default.Add, stringResource(R.string.create_album_button))
                }
            }
        }
    ) { innerPadding ->
        when (val s = uiState) {
            is AlbumsUiState.WaitingForSync -> {
                // Each state branch fills the space the Scaffold leaves and applies innerPadding
                // itself.
                AlbumsWaitingForSyncState(modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding))
            }
            is AlbumsUiState.Loading -> {
                Box(modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            is AlbumsUiState.Empty -> {
                Column(modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding), 
                    horizontalAlignment = Alignment.CenterHorizontally, 
                    verticalArrangement = Arrangement.Center
                ) {
                    Text(
                        text = context.getString(R.string.no_albums_no_files), 
                        style = MaterialTheme.typography.titleMedium, 
                        fontWeight = FontWeight.SemiBold, 
                        color = MaterialTheme.colorScheme.onSurface
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = context.getString(R.string.no_albums_description), 
                        style = MaterialTheme.typography.bodyMedium, 
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(Modifier.height(16.dp))
                    // This button and the FAB both call onCreateFirstAlbum, but they log different
                    // analytics names. This one builds its name through createButtonName, while
                    // the FAB uses a literal string.
                    Button(onClick = { 
                        Timber.d("AlbumsScreen: 'Create your first album' button clicked")
                        AnalyticsHelper.logButtonClick(
                            context,
                            AnalyticsHelper.createButtonName(AnalyticsHelper.Screen.ALBUMS, "action", "Create First Album")
                        )
                        onCreateFirstAlbum?.invoke() 
                    }) {
                        Icon(Icons.Default.Add, contentDescription = null)
                        Spacer(Modifier.width(8.dp))
                        Text(context.getString(R.string.create_album_button))
                    }
                }
            }
            is AlbumsUiState.Error -> {
                Column(modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding), 
                    horizontalAlignment = Alignment.CenterHorizontally, 
                    verticalArrangement = Arrangement.Center
                ) {
                    Text(
                        text = s.message, 
                        style = MaterialTheme.typography.bodyMedium, 
                        color = MaterialTheme.colorScheme.error
                    )
                    Spacer(Modifier.height(8.dp))
                    // Retry calls loadAlbums, not refreshAlbums as pull-to-refresh does.
                    Button(onClick = { viewModel.loadAlbums() }) { 
                        Text(context.getString(R.string.button_retry))
                    }
                }
            }
            is AlbumsUiState.Success -> {
                // pullRefresh comes before padding, so the pull gesture is detected over the whole
                // area, including the Scaffold insets. Only this branch attaches it, so pulling
                // does nothing in the Empty state.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .pullRefresh(pullState)
                        .padding(innerPadding), 
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Search bar
                    PhotoSearchBar(
                        query = searchQuery, 
                        onQueryChange = { query ->
                            viewModel.updateSearchQuery(query)
                        }, 
                        onClear = {
                            viewModel.clearSearch()
                            AnalyticsHelper.logSearch(context, AnalyticsHelper.Screen.ALBUMS)
                        }
                    )
                    
                    // Show grid content
                    if (s.albums.isEmpty()) {
                        // No search results
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f)
                                .padding(32.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            // An empty list inside Success shows a no-results message that
                            // includes the current query, instead of switching to the Empty
                            // state's create-album prompt.
                            Text(
                                text = context.getString(R.string.no_search_results_title),
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.SemiBold,
                                color = MaterialTheme.colorScheme.onSurface
                            )
                            Spacer(Modifier.height(8.dp))
                            Text(
                                text = context.getString(R.string.no_search_results_message, searchQuery),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    } else {
                        // Display albums in grid
                        AlbumsGridContent(
                            list = s.albums,
                            searchQuery = searchQuery,
                            onAlbumClick = { album ->
                                Timber.d("AlbumsScreen: Album clicked: ${album.name}")
                                AnalyticsHelper.logButtonClick(
                                    context,
                                    AnalyticsHelper.createButtonName(AnalyticsHelper.Screen.ALBUMS, "album_item", album.name)
                                )
                                onAlbumClick(album)
                            },
                            onAlbumMenuClick = { album ->
                                Timber.d("AlbumsScreen: Album menu clicked: ${album.name}")
                                selectedAlbumForAction = album
                                showContextMenu = true
                                AnalyticsHelper.logButtonClick(
                                    context,
                                    AnalyticsHelper.createButtonName(AnalyticsHelper.Screen.ALBUMS, "album_menu", album.name)
                                )
                            }
                        )
                    }
                }
                
                // fillMaxWidth followed by wrapContentWidth centres the indicator horizontally
                // below the top inset.
                PullRefreshIndicator(
                    refreshing = isRefreshing,
                    state = pullState,
                    modifier = Modifier
                        .padding(innerPadding)
                        .fillMaxWidth()
                        .wrapContentWidth(Alignment.CenterHorizontally)
                )
            }
        }
    }
    
    // Context menu bottom sheet
    if (showContextMenu && selectedAlbumForAction != null) {
        // The enclosing check makes the !! reads non-null while this composes. The callbacks run
        // later and read selectedAlbumForAction again at that time.
        AlbumContextMenuBottomSheet(
            albumName = selectedAlbumForAction!!.name,
            onShareClick = {
                Timber.d("AlbumsScreen: Share option selected for album ${selectedAlbumForAction!!.id}")
                showContextMenu = false
                // Show the share sheet for the selected album
                scope.launch {
                    // The selection is checked again inside the coroutine because a dismiss may
                    // have cleared it after launch. The holders are passed so ShareAlbumAction
                    // works on the same state, and the value it returns is invoked immediately.
                    if (selectedAlbumForAction != null) {
                        ShareAlbumAction(viewModel, selectedAlbumForActionHolder, selectedAlbumEntityHolder, showShareSheetHolder)()
                    }
                }
            },
            onDeleteClick = {
                Timber.d("AlbumsScreen: Delete option selected for album ${selectedAlbumForAction!!.id}")
                showContextMenu = false
                showDeleteConfirmation = true
            },
            onDismiss = {
                Timber.d("AlbumsScreen: Context menu dismissed")
                showContextMenu = false
                selectedAlbumForAction = null
            }
        )
    }

    // Delete confirmation dialog
    if (showDeleteConfirmation && selectedAlbumForAction != null) {
        // Confirming only starts the deletion and does not close the dialog. The deleteAlbumState
        // effect above closes it once the result arrives. While the state is Loading the dialog
        // shows progress and blocks dismissal.
        DeleteAlbumConfirmationDialog(
            albumName = selectedAlbumForAction!!.name,
            isDeleting = deleteAlbumState is RequestState.Loading,
            onConfirm = {
                Timber.d("AlbumsScreen: Confirming delete for album ${selectedAlbumForAction!!.id}")
                viewModel.deleteAlbum(selectedAlbumForAction!!.id)
            },
            onDismiss = {
                Timber.d("AlbumsScreen: Delete confirmation dismissed")
                showDeleteConfirmation = false
                selectedAlbumForAction = null
            }
        )
    }

    // Share album bottom sheet
    if (showShareSheet && selectedAlbumForAction != null) {
        // Before any successful share call, selectedAlbumEntity is null, so the sheet falls back
        // to the list item's name, a null token and isShared false.
        ShareAlbumBottomSheet(
            albumName = selectedAlbumEntity?.name ?: selectedAlbumForAction!!.name,
            shareToken = selectedAlbumEntity?.shareToken,
            isShared = selectedAlbumEntity?.isShared ?: false,
            isLoading = shareAlbumState is RequestState.Loading,
            onEnableSharingClick = {
                Timber.d("AlbumsScreen: Enabling sharing for album ${selectedAlbumForAction!!.id}")
                viewModel.shareAlbum(selectedAlbumForAction!!.id, enableSharing = true)
            },
            onDisableSharingClick = {
                Timber.d("AlbumsScreen: Disabling sharing for album ${selectedAlbumForAction!!.id}")
                viewModel.shareAlbum(selectedAlbumForAction!!.id, enableSharing = false)
            },
            onDismiss = {
                Timber.d("AlbumsScreen: Share bottom sheet dismissed")
                showShareSheet = false
                selectedAlbumForAction = null
                selectedAlbumEntity = null
                viewModel.resetShareAlbumState()
            }
        )
    }
}

/**
 * Lays out albums in a two-column lazy grid whose scroll position is saved. A LaunchedEffect keyed
 * on the search query compares it with the last query it saw and scrolls back to the first item
 * when a new non-empty query arrives while the grid is scrolled down. Item keys and content types
 * are derived per index from the list, and each cell is drawn by AlbumsGridItem.
 */
@Composable
private fun AlbumsGridContent(
    list: List<AlbumItem>,
    searchQuery: String,
    onAlbumClick: (AlbumItem) -> Unit,
    onAlbumMenuClick: (AlbumItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // The grid state is saved with LazyGridState.Saver under a fixed key, so the scroll position
    // survives recreation of the activity or process.
    val state = rememberSaveable(
        saver = LazyGridState.Saver,
        key = "albums_grid_scroll_state"
    ) {
        LazyGridState()
    }
    val scope = rememberCoroutineScope()
    
    // Track previous search query to scroll to top when new search results arrive
    var previousSearchQuery by rememberSaveable { mutableStateOf("") }
    
    // Scroll to top when search results change
    LaunchedEffect(searchQuery) {
        // Example: the query goes from "" to "be" while the first visible index is 5. The queries
        // differ, previousSearchQuery becomes "be", and the grid scrolls. Clearing back to ""
        // updates previousSearchQuery but does not scroll.
        if (searchQuery != previousSearchQuery) {
            previousSearchQuery = searchQuery
            if (searchQuery.isNotEmpty() && state.firstVisibleItemIndex > 0) {
                // The scroll is launched in the composable's scope rather than run in the effect.
                // Because of this, a quick further change to the query restarts the effect without
                // cancelling a scroll already in progress.
                scope.launch {
                    scrollToFirstItem(state)
                }
            }
        }
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier,
        state = state,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        items(
            count = list.size,
            key = AlbumsGridItemKeys({ album -> "${album.id}_${album.thumbnailPhotoId}_${album.isCoverVideo}" }, list),
            contentType = AlbumsGridContentTypes(AlbumsGridItemsNullKey, list)
        ) { index -> 
            AlbumsGridItem(list, index, onAlbumClick, onAlbumMenuClick)
        }
    }
}

/**
 * Confirmation dialog for deleting an album.
 */
@Composable
private fun DeleteAlbumConfirmationDialog(
    albumName: String,
    isDeleting: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // While isDeleting is true, outside taps and back presses are ignored, both buttons are
    // disabled, and a spinner replaces the confirmation message. This keeps the dialog open until
    // the delete result effect closes it.
    AlertDialog(
        onDismissRequest = { if (!isDeleting) onDismiss() },
        title = {
            Text(stringResource(R.string.delete_album_title))
        },
        text = {
            if (isDeleting) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    modifier = Modifier.padding(vertical = 8.dp)
                ) {
                    CircularProgressIndicator()
                    Text(
                        text = stringResource(R.string.deleting_album),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            } else {
                Text(
                    stringResource(R.string.delete_album_message, albumName)
                )
            }
        },
        confirmButton = {
            Button(
                onClick = onConfirm,
                enabled = !isDeleting,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.error
                )
            ) {
                Text(stringResource(R.string.delete_button))
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                enabled = !isDeleting
            ) {
                Text(stringResource(R.string.cancel_button))
            }
        },
        containerColor = MaterialTheme.colorScheme.surface,
        textContentColor = MaterialTheme.colorScheme.onSurface
    )
}
