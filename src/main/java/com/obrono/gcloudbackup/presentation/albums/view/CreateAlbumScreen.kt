/*
 * Builds a form for creating an album from a list of file ids picked beforehand, with a required
 * name, an optional description, a cover photo card and a grid of the chosen items that the user
 * can shrink. On entry it loads PhotoModel rows for the ids through AlbumsViewModel.getPhotosByIds
 * and shows only those still in the local selection, so removing an item never reloads anything. A
 * cover id chosen in the picker screen comes back through the current back stack entry's
 * savedStateHandle. Pressing Create calls viewModel.createAlbum, and createAlbumState then either
 * fires onAlbumCreated or opens an error dialog. HomeTabViewModel is handed to every thumbnail so
 * they all load images through one instance.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.presentation.albums.components.AlbumCoverPhotoCard
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumsViewModel
import com.obrono.gcloudbackup.presentation.home.components.OnDemandThumbnail
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.util.AnalyticsHelper

/**
 * Enforced by truncating input in onValueChange and shown in the "length/max" counter under the
 * field, so text past 40 characters is dropped and never rejected with an error.
 */
private const val ALBUM_NAME_MAX_LENGTH = 40
private const val ALBUM_DESCRIPTION_MAX_LENGTH = 100

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateAlbumScreen(
    selectedFileIds: List<Long>,
    navController: NavController,
    onNavigateBack: () -> Unit,
    onAlbumCreated: (albumId: Long, albumName: String) -> Unit,
    coverPhotoIsVideo: Boolean = false,
    modifier: Modifier = Modifier,
    viewModel: AlbumsViewModel = hiltViewModel(),
    homeTabViewModel: HomeTabViewModel = hiltViewModel()
) {
    // Read during composition because LaunchedEffect bodies are not composable and cannot read
    // CompositionLocals themselves.
    val context = LocalContext.current

    // Track screen view
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this logs once each time the screen enters composition, not on every
        // recomposition.
        AnalyticsHelper.logScreenView(context, "Screen Create Album")
        timber.log.Timber.d("CreateAlbumScreen: Screen view logged")
    }

    // These values use rememberSaveable so typed text, the chosen cover and removed items survive
    // rotation and process recreation.
    var albumName by rememberSaveable { mutableStateOf("") }
    var albumDescription by rememberSaveable { mutableStateOf("") }
    // Defaults to the first selected id, or 0L when nothing was passed in; 0L matches no photo, so
    // currentCoverIsVideo stays false.
    var coverPhotoId by rememberSaveable { mutableStateOf(if (selectedFileIds.isNotEmpty()) selectedFileIds.first() else 0L) }
    var selectedPhotoIds by rememberSaveable { mutableStateOf(selectedFileIds) }
    var albumNameError by rememberSaveable { mutableStateOf(false) }
    var isCreating by rememberSaveable { mutableStateOf(false) }
    // Plain remember is enough here because the loading effect below runs again after recreation
    // and fills the list.
    var photos by remember { mutableStateOf<List<PhotoModel>>(emptyList()) }

    // Load photos asynchronously from database
    LaunchedEffect(selectedFileIds.joinToString()) {
        if (selectedFileIds.isEmpty()) {
            timber.log.Timber.d("CreateAlbumScreen: No files selected")
            return@LaunchedEffect
        }

        timber.log.Timber.d("CreateAlbumScreen: Loading ${selectedFileIds.size} photos from database")
        val photoList = viewModel.getPhotosByIds(selectedFileIds)
        // The displayed order is the reverse of the order getPhotosByIds returns; filteredPhotos
        // keeps this order.
        photos = photoList.reversed()
        val videoCount = photoList.count { it.isVideo }
        timber.log.Timber.d("CreateAlbumScreen: Loaded ${photoList.size} photos, $videoCount videos")
    }

    // Filter photos that are selected for this album (after loading)
    val filteredPhotos = remember(selectedPhotoIds, photos) {
        photos.filter { it.id in selectedPhotoIds }
    }

    // Log filtered photos to verify videos are included
    val videoCount = filteredPhotos.count { it.isVideo }
    // Runs on every recomposition, so it logs each time the screen redraws.
    timber.log.Timber.d("CreateAlbumScreen: Displaying ${filteredPhotos.size} photos (${videoCount} videos)")

    // Observe back stack entry for updated selected cover photo id
    val backStackEntry = navController.currentBackStackEntry
    // Runs again whenever the current back stack entry object changes, which happens when
    // navigation returns to this screen.
    LaunchedEffect(backStackEntry) {
        val selectedId = navController.currentBackStackEntry
            ?.savedStateHandle
            ?.get<Long>("selected_cover_photo_id")
        if (selectedId != null) {
            coverPhotoId = selectedId
            timber.log.Timber.d("CreateAlbumScreen: Cover photo updated from picker: $selectedId")
            // Removing the key after applying it means the same pick is not applied a second time
            // when this effect runs again.
            navController.currentBackStackEntry?.savedStateHandle?.remove<Long>("selected_cover_photo_id")
        }
    }

    // Determine if current cover photo is video from the filtered list
    val currentCoverIsVideo = remember(coverPhotoId, filteredPhotos) {
        // False when the cover is not among the loaded items, e.g. while photos are still loading
        // or when coverPhotoId is 0L.
        filteredPhotos.find { it.id == coverPhotoId }?.isVideo ?: false
    }

    val createAlbumState by viewModel.createAlbumState.collectAsState()
    // These dialog flags use plain remember, so an open dialog closes on recreation.
    var showErrorDialog by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf("") }
    var showCancelCreationDialog by remember { mutableStateOf(false) }

    // Handle successful album creation and errors
    LaunchedEffect(createAlbumState) {
        when (val state = createAlbumState) {
            is RequestState.Success -> {
                val album = state.data
                timber.log.Timber.d("CreateAlbumScreen: Album created successfully - id: ${album.id}, name: ${album.name}")
                // Navigation after success is left to the caller through onAlbumCreated.
                onAlbumCreated(album.id, album.name)
            }

            is RequestState.Error -> {
                timber.log.Timber.e("CreateAlbumScreen: Error creating album: ${state.message}")
                // Clearing isCreating enables the Create button again so the user can retry after
                // closing the dialog.
                isCreating = false
                errorMessage = state.message
                showErrorDialog = true
            }

            is RequestState.Loading -> {
                // Nothing is changed here; isCreating already disabled the button when Create was
                // clicked.
                timber.log.Timber.d("CreateAlbumScreen: Creating album (loading)...")
            }

            is RequestState.Idle -> {}
        }
    }

    // Reset the create album state when the screen is disposed
    DisposableEffect(Unit) {
        // The result of this call is the block's last expression and so serves as the
        // DisposableEffect's dispose result; it gets the same viewModel the screen uses.
        ResetCreateAlbumStateOnDispose(viewModel)
    }

    // Error dialog
    if (showErrorDialog) {
        // Dismissing and pressing OK do the same three steps: hide the dialog, clear the message
        // and reset the view model's create state.
        AlertDialog(
            onDismissRequest = {
                showErrorDialog = false
                errorMessage = ""
                viewModel.resetCreateAlbumState()
            },
            confirmButton = {
                TextButton(onClick = {
                    showErrorDialog = false
                    errorMessage = ""
                    viewModel.resetCreateAlbumState()
                }) {
                    Text("OK")
                }
            },
            title = { Text("Album Creation Failed") },
            text = { Text(errorMessage) },
            containerColor = MaterialTheme.colorScheme.surface,
            textContentColor = MaterialTheme.colorScheme.onSurface
        )
    }

    // Cancel album creation confirmation dialog
    if (showCancelCreationDialog) {
        // Shown only when the user removes the last remaining item; confirming leaves the screen
        // through onNavigateBack, and "Keep" just closes the dialog with the selection unchanged.
        AlertDialog(
            onDismissRequest = {
                showCancelCreationDialog = false
            },
            confirmButton = {
                TextButton(onClick = {
                    timber.log.Timber.d("CreateAlbumScreen: User confirmed album creation cancellation")
                    showCancelCreationDialog = false
                    onNavigateBack()
                }) {
                    Text("Cancel")
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    timber.log.Timber.d("CreateAlbumScreen: User chose to keep the photo")
                    showCancelCreationDialog = false
                }) {
                    Text("Keep")
                }
            },
            title = {
                Text("Cancel Album Creation?")
            },
            text = {
                Text(
                    "Are you sure you want to cancel album creation? This photo will no longer be " +
                    "selected to add to an album. You can long press on the photo in HomeScreen to " +
                    "manually add it later."
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
            textContentColor = MaterialTheme.colorScheme.onSurface
        )
    }

    // The top bar holds both back navigation and the Create action; the form body scrolls below
    // it.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.create_album_title)) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                actions = {
                    // The album name is required before creation starts
                    TextButton(
                        onClick = {
                            if (albumName.isBlank()) {
                                // isBlank treats whitespace-only names such as "   " as empty; the
                                // flag switches the supporting text to the required message until
                                // the next keystroke clears it.
                                albumNameError = true
                            } else {
                                // Set before the request so the button is disabled at once, which
                                // blocks duplicate submits; only the Error branch above sets it
                                // back to false.
                                isCreating = true
                                // Sends the current selection and cover, which may differ from the
                                // ids passed in if the user removed items or picked another cover.
                                viewModel.createAlbum(
                                    albumName,
                                    albumDescription,
                                    selectedPhotoIds,
                                    coverPhotoId
                                )
                            }
                        },
                        enabled = !isCreating
                    ) {
                        Text("Create")
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Spacer below header
            Spacer(modifier = Modifier.height(16.dp))

            // Pasting 50 characters keeps the first 40; any edit also clears the error flag, so
            // the counter replaces the error text.
            OutlinedTextField(
                value = albumName,
                onValueChange = {
                    albumName = it.take(ALBUM_NAME_MAX_LENGTH)
                    albumNameError = false
                },
                label = { Text("Album Name *") },
                placeholder = { Text("Enter album name") },
                supportingText = if (albumNameError) {
                    { Text("Album name is required") }
                } else {
                    { Text("${albumName.length}/$ALBUM_NAME_MAX_LENGTH") }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                isError = albumNameError,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = MaterialTheme.colorScheme.primary,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline
                ),
                singleLine = true
            )

            // Gap of 16dp between inputs
            Spacer(modifier = Modifier.height(16.dp))

            // maxLines only limits the visible height; the 100-character cap comes from take in
            // onValueChange.
            OutlinedTextField(
                value = albumDescription,
                onValueChange = {
                    albumDescription = it.take(ALBUM_DESCRIPTION_MAX_LENGTH)
                },
                label = { Text("Description") },
                placeholder = { Text("Enter description") },
                supportingText = { Text("${albumDescription.length}/$ALBUM_DESCRIPTION_MAX_LENGTH") },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = MaterialTheme.colorScheme.primary,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline
                ),
                maxLines = 3
            )

            // Spacer between description and 'Select Cover Photo'
            Spacer(modifier = Modifier.height(16.dp))

            // Select Cover Photo
            if (selectedPhotoIds.isNotEmpty()) {
                // The picker gets the current selection and cover, and albumId null because no
                // album exists yet; its pick comes back through the savedStateHandle effect above.
                AlbumCoverPhotoCard(
                    coverPhotoId = coverPhotoId,
                    isVideo = currentCoverIsVideo,
                    onSelectCoverClick = {
                        timber.log.Timber.d("CreateAlbumScreen: Opening cover photo picker")
                        navController.navigate(
                            Screen.AlbumCoverPhotoPicker(
                                albumId = null, // No existing album
                                selectedFileIds = selectedPhotoIds,
                                currentCoverPhotoId = coverPhotoId
                            )
                        )
                    },
                    homeViewModel = homeTabViewModel,
                    modifier = Modifier.padding(horizontal = 16.dp)
                )

                // The spacer and divider sit inside this check, so the separator vanishes together
                // with the cover card.
                Spacer(modifier = Modifier.height(16.dp))

                HorizontalDivider()
            }
            // Selected Photos Grid - only show when photos are selected
            if (selectedPhotoIds.isNotEmpty()) {
                // Both sections test selectedPhotoIds rather than filteredPhotos, so they appear
                // before loading finishes, with an empty grid at first.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                ) {
                    // The count comes from selectedPhotoIds.size, so it shows the number of
                    // selected ids even while loaded items are still missing.
                    Text(
                        text = stringResource(
                            R.string.create_album_photos_count,
                            selectedPhotoIds.size
                        ),
                        modifier = Modifier.padding(bottom = 12.dp),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.onSurface
                    )

                    // The 600dp height cap is needed because a lazy grid cannot measure under the
                    // unbounded height that the parent verticalScroll gives its children. Adaptive
                    // columns at 120dp mean a 328dp wide area with 4dp gaps fits two columns,
                    // since (328 + 4) / (120 + 4) is about 2.7.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(minSize = 120.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 600.dp),
                        contentPadding = PaddingValues(0.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Keying items by id keeps each thumbnail's state tied to its photo when
                        // an earlier item is removed and the rest shift.
                        items(filteredPhotos, key = { it.id }) { photo ->
                            PhotoThumbnailItem(
                                photoId = photo.id,
                                isVideo = photo.isVideo,
                                onDeleteClick = {
                                    // Removing the last photo asks to cancel the album creation
                                    if (selectedPhotoIds.size <= 1) {
                                        showCancelCreationDialog = true
                                    } else {
                                        // Only the local selection changes; filteredPhotos
                                        // recomputes from it and the grid drops the item without a
                                        // reload.
                                        selectedPhotoIds = selectedPhotoIds - photo.id
                                        if (coverPhotoId == photo.id) {
                                            // If the cover was removed, the first remaining id
                                            // becomes the cover, e.g. selection [5, 8, 9] with
                                            // cover 5, removing 5 gives [8, 9] and cover 8.
                                            coverPhotoId = selectedPhotoIds.first()
                                        }
                                    }
                                },
                                homeViewModel = homeTabViewModel
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one square grid cell: the thumbnail fills the cell and a small remove button sits on top
 * at the top-start corner.
 */
@Composable
private fun PhotoThumbnailItem(
    photoId: Long,
    isVideo: Boolean,
    onDeleteClick: () -> Unit,
    homeViewModel: HomeTabViewModel,
    modifier: Modifier = Modifier
) {
    // aspectRatio(1f) makes the cell as tall as the width the grid column gives it, and the clip
    // rounds the thumbnail's corners; the button is declared after the thumbnail so it draws on
    // top.
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        // Use OnDemandThumbnail for on-demand loading
        OnDemandThumbnail(
            photoId = photoId,
            isVideo = isVideo,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            viewModel = homeViewModel
        )

        // Delete button in upper left corner
        IconButton(
            onClick = onDeleteClick,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(4.dp)
                .size(24.dp)
                .wrapContentSize(),
            colors = IconButtonDefaults.iconButtonColors(
                containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f)
            )
        ) {
            // The button shows a plain "X" glyph with no icon resource and no content description.
            Text(
                text = "X",
            )
        }
    }

}
