package com.obrono.gcloudbackup.presentation.albums.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import retrofit2.HttpException
import timber.log.Timber

class AlbumDetailsViewModel(
    private val context: Context,
    private val albumsUseCase: AlbumsUseCase,
    private val networkConnectivityManager: NetworkConnectivityManager
) : ViewModel() {
    /**
     * 0L means no album id is stored, and refreshAlbum then skips the id path.
     */
    private var currentAlbumId: Long = 0L
    /**
     * Non-null only after loadAlbumWithToken; refreshAlbum checks this before the album id.
     */
    private var currentShareToken: String? = null
    private val _isSharedAlbum = MutableStateFlow(false)
    private val _albumItems = MutableStateFlow<List<AlbumFileItem>>(emptyList())
    private val _currentAlbum = MutableStateFlow<AlbumEntity?>(null)
    private val _isLoading = MutableStateFlow(false)
    private val _isRefreshing = MutableStateFlow(false)
    private val _deleteAlbumState = MutableStateFlow<RequestState<Boolean>>(RequestState.Idle)
    private val _albumAccessError = MutableStateFlow<ErrorInfo?>(null)

    fun deleteAlbum(albumId: Long) {
        Timber.tag("AlbumDetailsViewModel").d("Deleting album: $albumId")
        viewModelScope.launch {
            try {
                _deleteAlbumState.value = RequestState.Loading
                // Every upstream state is copied into _deleteAlbumState, so observers see Loading,
                // Success, Error or Idle exactly as the use case emits them.
                albumsUseCase.deleteAlbum(albumId).collect { result ->
                    when (result) {
                        is RequestState.Success -> {
                            Timber.tag("AlbumDetailsViewModel").d("Album deleted successfully")
                            _deleteAlbumState.value = RequestState.Success(true)
                        }

                        is RequestState.Error -> {
                            Timber.tag("AlbumDetailsViewModel").e("Failed to delete album: ${result.message}")
                            _deleteAlbumState.value = RequestState.Error(result.message)
                        }

                        is RequestState.Loading -> {
                            Timber.tag("AlbumDetailsViewModel").d("Deleting album...")
                            _deleteAlbumState.value = RequestState.Loading
                        }

                        is RequestState.Idle -> {
                            Timber.tag("AlbumDetailsViewModel").d("Delete album state reset to idle")
                            _deleteAlbumState.value = RequestState.Idle
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.tag("AlbumDetailsViewModel").e(e, "Exception deleting album")
                // Exceptions thrown while collecting end up here, with a fixed text when the
                // exception has no message.
                _deleteAlbumState.value = RequestState.Error(e.message ?: "Unknown error")
            }
        }
    }

    fun loadAlbumForEditing(albumId: Long) {
        Timber.tag("AlbumDetailsViewModel").d("Loading album for editing: $albumId")
        loadAlbumItems(albumId)
    }

    fun loadAlbumWithToken(token: String, showRefreshIndicator: Boolean = false) {
        Timber.tag("AlbumDetailsViewModel").d("Loading shared album with token, showRefreshIndicator: $showRefreshIndicator")
        
        // Store token for potential refresh
        currentShareToken = token
        // A token load and an id load are not kept at the same time, so the id is reset here.
        currentAlbumId = 0L // Reset album ID since we're using token
        // This is cleared before the coroutine starts, so below, whether a load counts as initial
        // depends on whether _albumItems is empty.
        _currentAlbum.value = null // Clear current album
        
        viewModelScope.launch {
            try {
                // Show loading based on whether we have data and showRefreshIndicator flag
                if (_albumItems.value.isEmpty() && _currentAlbum.value == null) {
                    _isLoading.value = true
                    Timber.tag("AlbumDetailsViewModel").d("loadAlbumWithToken - Initial load, setting isLoading = true")
                } else {
                    // Refresh operation - check network first, then show pull-to-refresh indicator only if requested
                    val isConnected = networkConnectivityManager.isCurrentlyConnected()
                    if (!isConnected) {
                        Timber.tag("AlbumDetailsViewModel").d("Cannot refresh shared album - no network connection")
                        _isRefreshing.value = false
                        // An offline refresh returns without touching the items or the album, so
                        // the screen keeps its previous content.
                        return@launch
                    }
                    
                    if (showRefreshIndicator) {
                        _isRefreshing.value = true
                        Timber.tag("AlbumDetailsViewModel").d("loadAlbumWithToken - Refresh load with indicator, setting isRefreshing = true")
                    } else {
                        // Silent refresh - don't show any indicators
                        Timber.tag("AlbumDetailsViewModel").d("loadAlbumWithToken - Silent refresh (no indicator)")
                    }
                }
                
                // Get the album first to populate info
                val albumDetails = albumsUseCase.getAlbumByShareToken(token)
                if (albumDetails != null) {
                    val loadedAlbum = albumDetails.album
                    val ownerName = albumDetails.ownerName
                    
                    _currentAlbum.value = loadedAlbum
                    Timber.tag("AlbumDetailsViewModel").d("Loaded shared album: ${loadedAlbum.name} (ID: ${loadedAlbum.id}), owner: $ownerName")
                    
                    // Check if current user is the owner of this shared album
                    val isOwner = isCurrentUserOwner()
                    // A shared album is one the current user does not own; an owner opening their
                    // own link gets the owner view.
                    _isSharedAlbum.value = !isOwner
                    Timber.tag("AlbumDetailsViewModel").d("Album ownership check: isSharedAlbum = ${_isSharedAlbum.value}")
                    
                    // Load album items
                    albumsUseCase.loadAlbumItemsWithToken(token).collectLatest { result ->
                        when (result) {
                            is RequestState.Success -> {
                                val items = result.data
                                Timber.tag("AlbumDetailsViewModel").d("Successfully loaded shared album items: ${items.size} items")
                                _albumItems.value = items
                                // The album is set again together with the items, so both describe
                                // the same successful load.
                                _currentAlbum.value = loadedAlbum
                                
                                _isLoading.value = false
                                _isRefreshing.value = false
                                Timber.tag("AlbumDetailsViewModel").d("Shared album loading completed - isLoading=false, isRefreshing=false")
                            }
                            
                            is RequestState.Error -> {
                                val errorMessage = result.message
                                Timber.tag("AlbumDetailsViewModel").e("Failed to load shared album items: $errorMessage")
                                
                                _isLoading.value = false
                                _isRefreshing.value = false
                                Timber.tag("AlbumDetailsViewModel").d("Shared album loading failed - isLoading=false, isRefreshing=false")
                            }
                            
                            is RequestState.Loading -> {
                                Timber.tag("AlbumDetailsViewModel").d("Loading shared album items...")
                            }
                            
                            is RequestState.Idle -> {
                                // Idle changes no flags, so the loading or refreshing indicator
                                // stays until Success or Error arrives.
                                Timber.tag("AlbumDetailsViewModel").d("Loading shared album items in idle state, waiting for data...")
                                // Stay in loading state until we get actual data
                            }
                        }
                    }
                } else {
                    // A null result only clears the indicators; no access error is raised, unlike
                    // the 404 path below.
                    _isLoading.value = false
                    _isRefreshing.value = false
                    Timber.tag("AlbumDetailsViewModel").e("Album not found or link is invalid")
                }
            } catch (httpException: HttpException) {
                _isLoading.value = false
                _isRefreshing.value = false
                
                // Only a 404 sets _albumAccessError and asks for a redirect; other HTTP codes just
                // clear the indicators.
                if (httpException.code() == 404) {
                    Timber.tag("AlbumDetailsViewModel").w("Album not found (404) - album might be deleted or no longer shared")
                    
                    // Attempt album recovery in the background
                    currentShareToken?.let { token ->
                        viewModelScope.launch {
                            attemptAlbumRecovery(token)
                        }
                    }
                    
                    _albumAccessError.value = ErrorInfo(
                        errorType = ErrorType.ALBUM_NOT_FOUND,
                        errorMessage = context.getString(R.string.album_unavailable),
                        errorTextId = R.string.album_unavailable,
                        shouldRedirect = true
                    )
                }
            } catch (e: Exception) {
                _isLoading.value = false
                _isRefreshing.value = false
                Timber.tag("AlbumDetailsViewModel").e(e, "Exception loading shared album")
            }
        }
    }
    
    fun refreshAlbum() {
        Timber.tag("AlbumDetailsViewModel").d("refreshAlbum - token: ${currentShareToken != null}, albumId: $currentAlbumId")
        when {
            // When both a token and an id are stored, the token is used.
            currentShareToken != null -> {
                Timber.tag("AlbumDetailsViewModel").d("Refreshing shared album with token")
                // The property is a mutable var, so it cannot be smart-cast after the null check;
                // the check in this branch is why `!!` holds here.
                loadAlbumWithToken(currentShareToken!!, showRefreshIndicator = true)
            }
            // Ids of zero or below count as no album context.
            currentAlbumId > 0L -> {
                Timber.tag("AlbumDetailsViewModel").d("Refreshing album with ID: $currentAlbumId")
                loadAlbumItems(currentAlbumId, showRefreshIndicator = true)
            }
            else -> {
                Timber.tag("AlbumDetailsViewModel").w("Cannot refresh - no valid album context stored")
            }
        }
    }
    
    fun syncUserAlbums() {
        Timber.tag("AlbumDetailsViewModel").d("Syncing user albums after file deletion")
        viewModelScope.launch {
            try {
                // Sync results are only logged, and no UI state changes on success or failure.
                albumsUseCase.syncUserAlbums().collect { syncState ->
                    when (syncState) {
                        is RequestState.Success -> {
                            Timber.tag("AlbumDetailsViewModel").d("Albums synced successfully after deletion")
                        }
                        is RequestState.Error -> {
                            Timber.tag("AlbumDetailsViewModel").e("Failed to sync albums after deletion: ${syncState.message}")
                        }
                        is RequestState.Loading -> {
                            Timber.tag("AlbumDetailsViewModel").d("Syncing albums after deletion...")
                        }
                        is RequestState.Idle -> {
                            // Ignore
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.tag("AlbumDetailsViewModel").e(e, "Exception syncing albums after deletion")
            }
        }
    }
}
