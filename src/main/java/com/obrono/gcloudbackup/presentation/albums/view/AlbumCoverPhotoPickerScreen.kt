/*
 * Lets the user pick an album cover from a grid of photo thumbnails, and reports the choice only
 * when Done is tapped. Photos come from one of two sources. When albumId is set, the album-details
 * view model loads the album's items and its albumItems flow is mapped to PhotoModel. When albumId
 * is null, the albums view model fetches the photos for selectedFileIds. Both paths write into
 * displayPhotos, which feeds the grid, while tapping a tile only changes the local
 * selectedPhotoId.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.domain.model.AlbumConstants
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumsViewModel
import com.obrono.gcloudbackup.presentation.home.components.OnDemandThumbnail
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper
import timber.log.Timber

/**
 * currentCoverPhotoId seeds the selection; if no displayed photo has that id, no tile is
 * highlighted, but Done still returns it unchanged.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlbumCoverPhotoPickerScreen(
    albumId: Long?,
    selectedFileIds: List<Long>,
    currentCoverPhotoId: Long,
    onPhotoSelected: (Long) -> Unit,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
    albumsViewModel: AlbumsViewModel = hiltViewModel(),
    albumDetailsViewModel: AlbumDetailsViewModel = hiltViewModel(),
    homeTabViewModel: HomeTabViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    
    // Keyed on Unit, so the screen view is logged once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsHelper.logScreenView(context, "Screen Album Cover Picker")
        Timber.d("AlbumCoverPhotoPickerScreen: Screen opened, albumId=$albumId, currentCover=$currentCoverPhotoId")
    }
    
    // The initial value is read only once and then kept across configuration changes, so a later
    // change to currentCoverPhotoId does not reset the user's tap.
    var selectedPhotoId by rememberSaveable { mutableStateOf(currentCoverPhotoId) }
    
    // Load photos based on context
    var displayPhotos by remember { mutableStateOf<List<PhotoModel>>(emptyList()) }
    
    // The key uses the ids joined as a string, so the effect restarts when albumId changes or the
    // sequence of ids changes, for example from [3, 5] ("3, 5") to [5, 3] ("5, 3").
    LaunchedEffect(albumId, selectedFileIds.joinToString()) {
        if (albumId != null) {
            // Editing existing album - load album items
            Timber.d("AlbumCoverPhotoPickerScreen: Loading album items for albumId=$albumId")
            // Nothing is assigned here; the loaded items arrive through the albumItems flow
            // collected below, which fills displayPhotos.
            albumDetailsViewModel.loadAlbumItems(albumId)
            // albumItems StateFlow will be observed below
        } else {
            // Creating new album - load by IDs
            Timber.d("AlbumCoverPhotoPickerScreen: Loading ${selectedFileIds.size} photos for CreateAlbum")
            // For example, if the call returns photos with ids 1, 2, 3 in that order, the grid
            // shows 3, 2, 1.
            val photos = albumsViewModel.getPhotosByIds(selectedFileIds)
            // Shown in reverse order
            displayPhotos = photos.reversed()
            Timber.d("AlbumCoverPhotoPickerScreen: Loaded ${photos.size} photos")
        }
    }
    
    // Convert AlbumFileItem to PhotoModel when album items change
    if (albumId != null) {
        // The collector exists only while albumId is non-null, so this branch adds or removes it
        // if albumId switches between null and a value.
        val albumItems by albumDetailsViewModel.albumItems.collectAsState()
        
        // Runs again on each new emitted list. A null modificationDate or isFavourite becomes 0.
        // isColdStorage becomes 1 only when it is true, and 0 when it is false or null. Unlike the
        // create path, the album order is kept without reversal.
        LaunchedEffect(albumItems) {
            val photos = albumItems.map { item ->
                PhotoModel(
                    id = item.file.id,
                    modificationDate = item.file.modificationDate ?: 0L,
                    isFavorite = item.file.isFavourite ?: 0,
                    isColdStorage = if (item.file.isColdStorage == true) 1 else 0,
                    isVideo = item.file.fileType == AlbumConstants.FILE_TYPE_VIDEO
                )
            }
            // In album mode this is the only writer of displayPhotos, because the by-ids branch
            // above is skipped while albumId is non-null.
            displayPhotos = photos
            Timber.d("AlbumCoverPhotoPickerScreen: Album items updated, ${photos.size} photos")
        }
    }
    
    // Back calls onNavigateBack without reporting anything, so the tapped selection is dropped.
    // Done passes the current selectedPhotoId, which may still equal currentCoverPhotoId if
    // nothing was tapped.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Select Album Cover") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    TextButton(
                        onClick = { 
                            Timber.d("AlbumCoverPhotoPickerScreen: Photo selected: $selectedPhotoId")
                            onPhotoSelected(selectedPhotoId) 
                        }
                    ) {
                        Text("Done")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface
                )
            )
        }
    ) { paddingValues ->
        LazyVerticalGrid(
            columns = GridCells.Adaptive(108.dp),
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentPadding = PaddingValues(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Adaptive columns fit as many 108dp cells as the width allows; a 360dp screen leaves
            // 352dp after padding, and (352 + 4) / (108 + 4) gives 3 columns. Keys must be unique,
            // so duplicate photo ids in displayPhotos are not allowed by the lazy grid.
            items(items = displayPhotos, key = { it.id }) { photo ->
                val isSelected = photo.id == selectedPhotoId
                
                // isSelected is recomputed for every tile, so a tap that changes selectedPhotoId
                // moves the border and badge on the next recomposition.
                CoverPhotoItem(
                    photo = photo,
                    isSelected = isSelected,
                    onClick = { 
                        selectedPhotoId = photo.id
                        Timber.d("AlbumCoverPhotoPickerScreen: Photo tapped: ${photo.id}")
                    },
                    homeTabViewModel = homeTabViewModel
                )
            }
        }
    }
}

/**
 * Draws one square tile with its selection state. clip comes before clickable, so the press ripple
 * is also confined to the rounded corners. The border has width 0 and is transparent when the tile
 * is not selected.
 */
@Composable
private fun CoverPhotoItem(
    photo: PhotoModel,
    isSelected: Boolean,
    onClick: () -> Unit,
    homeTabViewModel: HomeTabViewModel,
    modifier: Modifier = Modifier
) {
    // aspectRatio(1f) makes the tile's height equal its grid cell width.
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .border(
                width = if (isSelected) 3.dp else 0.dp,
                color = if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent,
                shape = RoundedCornerShape(8.dp)
            )
            .clickable(onClick = onClick)
    ) {
        // Use shared OnDemandThumbnail composable
        OnDemandThumbnail(
            photoId = photo.id,
            isVideo = photo.isVideo,
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Crop,
            viewModel = homeTabViewModel
        )
        
        // Selection indicator
        AnimatedVisibility(
            visible = isSelected,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(8.dp),
            enter = scaleIn(),
            exit = scaleOut()
        ) {
            // A 24dp box with a 12dp corner radius makes a round badge.
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .background(
                        color = MaterialTheme.colorScheme.primary,
                        shape = RoundedCornerShape(12.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The 16dp check mark is centred inside the 24dp badge and tinted for contrast
                // against the primary colour.
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = "Selected",
                    tint = MaterialTheme.colorScheme.onPrimary,
                    modifier = Modifier.size(16.dp)
                )
            }
        }
    }
}
