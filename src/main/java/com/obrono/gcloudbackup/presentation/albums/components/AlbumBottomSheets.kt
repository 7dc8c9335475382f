package com.obrono.gcloudbackup.presentation.albums.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.presentation.albums.model.AlbumsUiState
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumsViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel

/** Web address of a shared album; the app opens /album/<token> links itself. */
internal fun albumShareUrl(shareToken: String): String = "https://www.gcloudbackup.com/album/$shareToken"

/**
 * Actions for an album long-pressed in the Albums grid.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlbumContextMenuBottomSheet(
    albumName: String,
    onShareClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onDismiss: () -> Unit
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.navigationBarsPadding()) {
            Text(
                text = albumName,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )
            ListItem(
                headlineContent = { Text(stringResource(R.string.share)) },
                leadingContent = { Icon(Icons.Default.Share, contentDescription = null) },
                modifier = Modifier.clickable(onClick = onShareClick)
            )
            ListItem(
                headlineContent = { Text(stringResource(R.string.action_delete)) },
                leadingContent = { Icon(Icons.Default.Delete, contentDescription = null) },
                modifier = Modifier.clickable(onClick = onDeleteClick)
            )
        }
    }
}

/**
 * Turns the public link of an album on or off; while on, the link can be shared, copied or opened.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShareAlbumBottomSheet(
    albumName: String,
    shareToken: String?,
    isShared: Boolean,
    isLoading: Boolean,
    onEnableSharingClick: () -> Unit,
    onDisableSharingClick: () -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(text = albumName, style = MaterialTheme.typography.titleMedium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = stringResource(R.string.album_share_public_link), modifier = Modifier.weight(1f))
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.padding(8.dp))
                } else {
                    Switch(
                        checked = isShared,
                        onCheckedChange = { enable -> if (enable) onEnableSharingClick() else onDisableSharingClick() }
                    )
                }
            }
            if (isShared && shareToken != null) {
                val link = albumShareUrl(shareToken)
                Text(text = link, style = MaterialTheme.typography.bodySmall)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = {
                        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
                        context.startActivity(Intent.createChooser(send, context.getString(R.string.share_via)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }) {
                        `ComposableSingletons$ShareAlbumBottomSheetKt`.shareIcon(this, currentComposer, 0)
                        `ComposableSingletons$ShareAlbumBottomSheetKt`.shareLabel(this, currentComposer, 0)
                    }
                    TextButton(onClick = {
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText(albumName, link))
                        Toast.makeText(context, context.getString(R.string.link_copied), Toast.LENGTH_SHORT).show()
                    }) {
                        `ComposableSingletons$ShareAlbumBottomSheetKt`.copyLinkLabel(this, currentComposer, 0)
                    }
                    TextButton(onClick = {
                        runCatching {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        }
                    }) {
                        `ComposableSingletons$ShareAlbumBottomSheetKt`.openLabel(this, currentComposer, 0)
                    }
                }
            }
        }
    }
}

/**
 * Adds the selected photos to an album picked from the user's albums (the album they come from is
 * refused), or starts a new album with them. When the add succeeds the album is opened or the caller
 * is told.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddToAlbumBottomSheet(
    selectedPhotoIds: List<Long>,
    sourceAlbumId: Long? = null,
    onDismiss: () -> Unit,
    onNavigateToAlbumDetails: (Long, String) -> Unit = { _, _ -> },
    onNavigateToCreateAlbum: () -> Unit = {},
    onAlbumCreated: (Long, String) -> Unit = { _, _ -> },
    onPhotosAddedToAlbum: () -> Unit = {},
    albumsViewModel: AlbumsViewModel = hiltViewModel(),
    homeTabViewModel: HomeTabViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val uiState by albumsViewModel.uiState.collectAsState()
    val addState by albumsViewModel.addFilesToAlbumState.collectAsState()
    val albums = (uiState as? AlbumsUiState.Success)?.albums.orEmpty()

    LaunchedEffect(addState) {
        val state = addState
        if (state is RequestState.Success) {
            onPhotosAddedToAlbum()
            onNavigateToAlbumDetails(state.data.albumId, state.data.albumName)
        }
    }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Text(
            text = stringResource(R.string.add_to_album),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
        LazyColumn(modifier = Modifier.navigationBarsPadding()) {
            item {
                CreateNewAlbumItemContent {
                    onNavigateToCreateAlbum()
                    onDismiss()
                }.invoke(this)
            }
            items(
                count = albums.size,
                key = AlbumItemKeyLambda({ (it as com.obrono.gcloudbackup.presentation.albums.model.AlbumItem).id }, albums),
                contentType = AlbumItemContentTypeLambda(AlbumItemNullLambda, albums)
            ) { index ->
                AlbumItemContent(albums, sourceAlbumId, context, selectedPhotoIds, scope, albumsViewModel, homeTabViewModel)
                    .invoke(this, index)
            }
        }
    }
}
