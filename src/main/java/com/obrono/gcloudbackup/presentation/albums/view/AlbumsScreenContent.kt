/*
 * Renders the albums screen body from an AlbumsUiState, inside a box that supports
 * pull-to-refresh. A search field appears first, only for a successful state that has albums.
 * Below it, one of several views is shown: loading, waiting-for-sync, empty, no search results,
 * the album grid, or an error. State comes in as Compose State holders read through .value, so
 * changes to them recompose this content. User actions go out through the view model's search and
 * load methods, the caller's callbacks, and writes to the two caller-owned MutableState holders
 * that drive the album context menu.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.PhotoAlbum
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.albums.components.AlbumsErrorState
import com.obrono.gcloudbackup.presentation.albums.components.AlbumsLoadingState
import com.obrono.gcloudbackup.presentation.albums.components.AlbumsWaitingForSyncState
import com.obrono.gcloudbackup.presentation.albums.model.AlbumItem
import com.obrono.gcloudbackup.presentation.albums.model.AlbumsUiState
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumsViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper
import timber.log.Timber

/**
 * Kept private and stateless apart from remembered lambdas. Menu visibility, the selected album
 * and refresh state are all owned by the caller and passed in.
 */
@Composable
private fun AlbumsScreenContent(
    uiState: State<AlbumsUiState>,
    searchQuery: State<String>,
    isRefreshing: Boolean,
    showContextMenu: MutableState<Boolean>,
    selectedAlbumForAction: MutableState<AlbumItem?>,
    pullRefreshState: PullRefreshState,
    viewModel: AlbumsViewModel,
    context: Context,
    onAlbumClick: (AlbumItem) -> Unit,
    onCreateFirstAlbum: () -> Unit,
) {
    // The pullRefresh modifier sits on the outer box, so a pull gesture from any scrollable child
    // below feeds pullRefreshState.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pullRefresh(pullRefreshState),
        contentAlignment = androidx.compose.ui.Alignment.TopStart,
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // This first pass over the state only decides whether the search field is shown. The
            // second pass below picks the body.
            when (val state = uiState.value) {
                is AlbumsUiState.Success -> {
                    // The check uses totalAlbumsCount rather than the filtered album list, so the
                    // field stays visible when a query matches nothing. For example, with a total
                    // of 5 and no matches, the list is empty but the user can still edit or clear
                    // the query.
                    if (state.totalAlbumsCount > 0) {
                        // The field shows the caller's searchQuery state and sends every keystroke
                        // to updateSearchQuery. The results below use the searchQuery carried
                        // inside the success state.
                        OutlinedTextField(
                            value = searchQuery.value,
                            onValueChange = viewModel::updateSearchQuery,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                            enabled = true,
                            placeholder = {
                                Text(text = stringResource(R.string.albums_search_placeholder))
                            },
                            leadingIcon = {
                                Icon(
                                    imageVector = Icons.Default.Search,
                                    contentDescription = null,
                                )
                            },
                            trailingIcon = {
                                if (searchQuery.value.isNotEmpty()) {
                                    // The clear button is only composed while the query text is
                                    // non-empty, so an empty field shows no trailing icon.
                                    IconButton(onClick = viewModel::clearSearchQuery) {
                                        Icon(
                                            imageVector = Icons.Default.Clear,
                                            contentDescription = stringResource(R.string.albums_search_clear),
                                            tint = MaterialTheme.colorScheme.onSurface,
                                        )
                                    }
                                }
                            },
                            singleLine = true,
                            shape = MaterialTheme.shapes.medium,
                        )
                    }
                }
                else -> Unit
            }

            when (val state = uiState.value) {
                is AlbumsUiState.Loading -> AlbumsLoadingState(Modifier.fillMaxSize())
                is AlbumsUiState.WaitingForSync -> {
                    AlbumsWaitingForSyncState(
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                is AlbumsUiState.Empty -> {
                    // The single item is wrapped in a LazyColumn so the pull-refresh modifier has
                    // a scrollable child to receive drag events from. A refresh can then start
                    // from the empty state as well.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        item {
                            CreateFirstAlbumItem(onCreateAlbum = onCreateFirstAlbum)
                        }
                    }
                }
                is AlbumsUiState.Success -> {
                    // An empty list with a non-empty query shows the no-results message. An empty
                    // list with an empty query falls through to the grid branch, which gets an
                    // empty list.
                    if (state.albums.isEmpty() && state.searchQuery.isNotEmpty()) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = androidx.compose.ui.Alignment.Center,
                        ) {
                            Column(
                                horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
                            ) {
                                Icon(
                                    imageVector = Icons.Default.PhotoAlbum,
                                    contentDescription = null,
                                    modifier = Modifier.size(80.dp),
                                    tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.6f),
                                )
                                Spacer(modifier = Modifier.height(16.dp))
                                Text(
                                    text = stringResource(R.string.albums_no_search_results),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodyLarge,
                                )
                            }
                        }
                    } else {
                        val albums = state.albums
                        val searchTerm = state.searchQuery
                        // Remembering the click lambda keyed on context and onAlbumClick keeps the
                        // same instance across recompositions. A new one is created only when
                        // either key changes. Each click logs the album, records an analytics
                        // event, then forwards to onAlbumClick.
                        val onAlbumClickCallback = remember(context, onAlbumClick) {
                            { album: AlbumItem ->
                                Timber.d("AlbumsScreen: Album clicked: ${album.id} - ${album.name} - ${album.thumbnailPhotoId}")
                                AnalyticsHelper.logButtonClick(context, "Screen Albums - action - Album Item Click")
                                onAlbumClick(album)
                            }
                        }
                        // A long press stores the album before raising the menu flag, so whatever
                        // reacts to showContextMenu finds selectedAlbumForAction already set.
                        val onAlbumLongPressCallback = remember(context) {
                            { album: AlbumItem ->
                                Timber.d("AlbumsScreen: Album long-pressed: ${album.id} - ${album.name}")
                                AnalyticsHelper.logButtonClick(context, "Screen Albums - action - Album Item Long Press")
                                selectedAlbumForAction.value = album
                                showContextMenu.value = true
                            }
                        }
                        // The grid receives the query as searchTerm alongside the already filtered
                        // albums.
                        AlbumsGridContent(
                            albums = albums,
                            searchTerm = searchTerm,
                            onAlbumClick = onAlbumClickCallback,
                            onAlbumLongPress = onAlbumLongPressCallback,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
                is AlbumsUiState.Error -> {
                    val message = state.message
                    // The retry lambda is remembered per view model instance. Pressing retry calls
                    // loadAlbums, which is expected to move the state away from Error again.
                    val onRetry = remember(viewModel) {
                        {
                            Timber.d("AlbumsScreen: Retry button clicked")
                            viewModel.loadAlbums()
                        }
                    }
                    AlbumsErrorState(
                        message = message,
                        onRetry = onRetry,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }

        // Placed after the column inside the box, so it draws on top of the content at the top
        // centre. It shows as spinning while isRefreshing is true and otherwise follows the pull
        // distance held in pullRefreshState.
        PullRefreshIndicator(
            refreshing = isRefreshing,
            state = pullRefreshState,
            modifier = Modifier.align(androidx.compose.ui.Alignment.TopCenter),
            backgroundColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.primary,
        )
    }
}
