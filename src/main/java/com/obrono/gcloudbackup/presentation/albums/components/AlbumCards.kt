package com.obrono.gcloudbackup.presentation.albums.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PhotoAlbum
import androidx.compose.material.icons.filled.PlayCircleOutline
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.albums.model.AlbumItem
import com.obrono.gcloudbackup.presentation.home.components.GlideImageLoader
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.util.toLocaleString

/**
 * An album in the Albums grid: cover placeholder, name and item count.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AlbumCard(
    album: AlbumItem,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .padding(6.dp)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = if (album.isCoverVideo) Icons.Default.PlayCircleOutline else Icons.Default.PhotoAlbum,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.size(40.dp)
            )
        }
        AlbumTitleAndCount(album)
    }
}

@Composable
private fun AlbumTitleAndCount(album: AlbumItem) {
    Text(
        text = album.name,
        style = MaterialTheme.typography.titleSmall,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.padding(top = 6.dp)
    )
    Text(
        text = pluralStringResource(R.plurals.album_item_count, album.itemCount, album.itemCount.toLocaleString()),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * Cover of an album loaded from its file id through the home view model's thumbnail lookup.
 */
@Composable
private fun AlbumCoverThumbnail(
    coverFileId: Long?,
    isVideo: Boolean,
    homeTabViewModel: HomeTabViewModel,
    modifier: Modifier = Modifier
) {
    var url by remember(coverFileId) { mutableStateOf<String?>(null) }
    LaunchedEffect(coverFileId, isVideo) {
        url = coverFileId?.let { homeTabViewModel.getThumbnailUrl(it, isVideo) }
    }
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center
    ) {
        val current = url
        if (current != null) {
            GlideImageLoader(imageUrl = current, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            Icon(imageVector = Icons.Default.PhotoAlbum, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        if (isVideo) {
            Icon(imageVector = Icons.Default.PlayCircleOutline, contentDescription = null, tint = MaterialTheme.colorScheme.surface)
        }
    }
}

/**
 * A row of the add-to-album sheet: the album's cover, name and count.
 */
@Composable
fun AlbumSelectionItem(
    album: AlbumItem,
    onClick: () -> Unit,
    homeTabViewModel: HomeTabViewModel,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        AlbumCoverThumbnail(album.thumbnailPhotoId, album.isCoverVideo, homeTabViewModel, Modifier.size(56.dp))
        Column {
            AlbumTitleAndCount(album)
        }
    }
}

/**
 * First row of the add-to-album sheet: creates a new album from the selection.
 */
@Composable
fun CreateNewAlbumCard(onClick: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.primaryContainer),
            contentAlignment = Alignment.Center
        ) {
            Icon(imageVector = Icons.Default.Add, contentDescription = null, tint = MaterialTheme.colorScheme.onPrimaryContainer)
        }
        Text(text = stringResource(R.string.create_new_album), style = MaterialTheme.typography.titleSmall)
    }
}

/**
 * The cover of an album being created or edited, with a button to pick another photo.
 */
@Composable
fun AlbumCoverPhotoCard(
    coverPhotoId: Long?,
    isVideo: Boolean,
    onSelectCoverClick: () -> Unit,
    homeViewModel: HomeTabViewModel,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        AlbumCoverThumbnail(coverPhotoId, isVideo, homeViewModel, Modifier.size(72.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(text = stringResource(R.string.album_cover_photo), style = MaterialTheme.typography.titleSmall)
            TextButton(onClick = onSelectCoverClick) {
                Icon(imageVector = Icons.Default.Edit, contentDescription = null, modifier = Modifier.size(18.dp))
                Text(text = stringResource(R.string.select_cover_photo), modifier = Modifier.padding(start = 6.dp))
            }
        }
    }
}

/**
 * Shown when the user has no albums yet.
 */
@Composable
fun AlbumsEmptyState(onCreateFirstAlbum: (() -> Unit)?, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(imageVector = Icons.Default.PhotoAlbum, contentDescription = null, modifier = Modifier.size(64.dp))
        Text(
            text = stringResource(R.string.albums_empty_message),
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 12.dp)
        )
        if (onCreateFirstAlbum != null) {
            Button(onClick = onCreateFirstAlbum, modifier = Modifier.padding(top = 16.dp)) {
                Text(text = stringResource(R.string.create_new_album))
            }
        }
    }
}

/**
 * Shown while the first file sync runs, before albums can be listed.
 */
@Composable
fun AlbumsWaitingForSyncState(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(imageVector = Icons.Default.CloudSync, contentDescription = null, modifier = Modifier.size(56.dp))
        Text(
            text = stringResource(R.string.albums_waiting_for_sync),
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 12.dp)
        )
        CircularProgressIndicator(modifier = Modifier.padding(top = 16.dp))
    }
}

@Composable
fun AlbumsLoadingState(modifier: Modifier = Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
fun AlbumDetailsLoadingState(modifier: Modifier = Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
fun AlbumsErrorState(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
        TextButton(onClick = onRetry) {
            Text(text = stringResource(R.string.retry))
        }
    }
}
