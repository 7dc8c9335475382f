/*
 * Shows the edit form for one album and reports whether saving it worked. It asks the view model
 * to load the album, then fills the saveable name, description and cover fields once from the
 * first album it receives. The state holders themselves, not their values, go to the top bar and
 * the content, so every part reads and writes the same fields. The screen watches the view model's
 * update state: on success it calls onAlbumUpdated, and on an error it shows a dialog. A cover id
 * that a picker leaves in the saved state handle replaces the selected cover. SelectMediaCard is a
 * full-width outlined card whose body comes from SelectMediaCardContent.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.obrono.gcloudbackup.domain.model.AlbumConstants
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper
import timber.log.Timber

private const val ALBUM_NAME_MAX_LENGTH = 40
private const val ALBUM_DESCRIPTION_MAX_LENGTH = 100

/**
 * albumName fills the name field only until the album loads. onCoverSelected is passed on to the
 * content as onNavigateToSelectMedia, and both view models default to Hilt-provided instances.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditAlbumScreen(
    albumId: Long,
    albumName: String,
    navController: NavController,
    onNavigateBack: () -> Unit,
    onAlbumUpdated: () -> Unit,
    onCoverSelected: (Long) -> Unit = {},
    modifier: Modifier = Modifier,
    viewModel: AlbumDetailsViewModel = hiltViewModel(),
    homeTabViewModel: HomeTabViewModel = hiltViewModel()
) {
    val context = LocalContext.current

    // Log screen view once
    LaunchedEffect(Unit) {
        // The state is reset before loading. Otherwise a Success left in the view model by an
        // earlier update would reach the updateAlbumState effect below and call onAlbumUpdated at
        // once.
        AnalyticsHelper.logScreenView(context, "Screen Edit Album")
        Timber.d("EditAlbumScreen: Screen view logged for album $albumId")

        // Reset state when screen is first displayed
        viewModel.resetUpdateAlbumState()

        // Load the album for editing
        viewModel.loadAlbumForEditing(albumId)
    }

    val currentAlbum by viewModel.currentAlbum.collectAsState()
    // The State object is kept so it can be handed to EditAlbumContent, which then reads the live
    // item list instead of a snapshot.
    val albumItemsHolder = viewModel.albumItems.collectAsState()
    val albumItems by albumItemsHolder
    val updateAlbumState by viewModel.updateAlbumState.collectAsState()

    // rememberSaveable keeps these values when the activity is recreated. Passing the holders lets
    // the children write the fields directly.
    val albumNameTextHolder = rememberSaveable { mutableStateOf(albumName) }
    var albumNameText by albumNameTextHolder
    val albumDescriptionTextHolder = rememberSaveable { mutableStateOf("") }
    var albumDescriptionText by albumDescriptionTextHolder
    val selectedCoverFileIdHolder = rememberSaveable { mutableStateOf<Long?>(null) }
    var selectedCoverFileId by selectedCoverFileIdHolder
    var hasChanges by rememberSaveable { mutableStateOf(false) }
    val isUpdatingHolder = rememberSaveable { mutableStateOf(false) }
    var isUpdating by isUpdatingHolder
    val nameError = rememberSaveable { mutableStateOf(false) }
    var fieldsLoadedFromAlbum by rememberSaveable { mutableStateOf(false) }

    // Update fields when album data is loaded
    LaunchedEffect(currentAlbum) {
        Timber.d("EditAlbumScreen: Initializing/updating state for album $currentAlbum")
        // This effect is keyed only on currentAlbum, so the items logged are whatever was
        // collected at that moment, and a change in albumItems alone does not rerun it.
        Timber.d("EditAlbumScreen: albumItems : $albumItems")
        // A null album leaves the initial values in place: the passed-in name, an empty
        // description and no cover. The first album value fills the fields once; later values
        // and re-entries keep what the fields already hold.
        currentAlbum?.takeIf { !fieldsLoadedFromAlbum }?.let {
            fieldsLoadedFromAlbum = true
            albumNameText = it.name
            albumDescriptionText = it.description ?: ""
            selectedCoverFileId = it.coverFileId
            Timber.d("EditAlbumScreen: Loaded album data - name: ${it.name}, coverFileId: ${it.coverFileId}")
        }
    }

    // Observe selected cover photo from navigation result
    val currentBackStackEntry = navController.currentBackStackEntry
    // The effect reruns when the current back stack entry changes, for example when the screen
    // becomes current again after the picker. It then reads the result from that entry.
    LaunchedEffect(currentBackStackEntry) {
        val savedStateHandle = navController.currentBackStackEntry?.savedStateHandle
        val coverId = savedStateHandle?.get<Long>("selected_cover_photo_id")
        coverId?.let {
            // This overrides the album's stored cover. Because fieldsLoadedFromAlbum stays true, a
            // later album emission does not undo the choice.
            selectedCoverFileId = it
            Timber.d("EditAlbumScreen: Cover photo updated from picker: $it")
            // Clear the result after reading
            navController.currentBackStackEntry?.savedStateHandle?.remove<Long>("selected_cover_photo_id")
        }
    }

    // Remember if cover is video - recalculate when either dependency changes
    val isCoverVideo = remember(selectedCoverFileId, albumItems) {
        // Suppose the cover id is 5 and an item with file id 5 has fileType FILE_TYPE_VIDEO: the
        // result is true. With no cover, let yields null and null == true gives false; with no
        // matching item, null compared to the constant also gives false.
        selectedCoverFileId?.let { coverFileId ->
            albumItems.find { it.file.id == coverFileId }?.file?.fileType == AlbumConstants.FILE_TYPE_VIDEO
        } == true
    }

    // State for error dialog
    var showErrorDialog by remember { mutableStateOf(false) }
    // Holds state.message from the last Error so the dialog text can show it. It is cleared when
    // the dialog closes.
    var errorMessage by remember { mutableStateOf("") }

    // Handle update album result
    LaunchedEffect(updateAlbumState) {
        // Success resets the state to Idle here so onAlbumUpdated fires once. Error leaves the
        // state unchanged; the dialog's buttons reset it instead. isUpdating is shared with the
        // top bar through its holder, so both branches clear it there too.
        when (val state = updateAlbumState) {
            is com.obrono.gcloudbackup.application.RequestState.Success -> {
                Timber.d("EditAlbumScreen: Album updated successfully")
                isUpdating = false
                viewModel.resetUpdateAlbumState()
                // Notify caller that the album was updated
                onAlbumUpdated()
            }
            is com.obrono.gcloudbackup.application.RequestState.Error -> {
                Timber.e("EditAlbumScreen: Error updating album: ${state.message}")
                isUpdating = false
                errorMessage = state.message
                showErrorDialog = true
            }
            is com.obrono.gcloudbackup.application.RequestState.Loading -> {
                Timber.d("EditAlbumScreen: Updating album (loading)...")
            }
            is com.obrono.gcloudbackup.application.RequestState.Idle -> {
                // Nothing to do
            }
        }
    }

    // Error dialog
    if (showErrorDialog) {
        // Dismissing the dialog and pressing confirm run the same three steps. Resetting moves the
        // state to Idle, so the effect above takes the no-op branch and the dialog does not
        // reopen.
        AlertDialog(
            onDismissRequest = {
                showErrorDialog = false
                errorMessage = ""
                viewModel.resetUpdateAlbumState()
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showErrorDialog = false
                        errorMessage = ""
                        viewModel.resetUpdateAlbumState()
                    }
                ) {
                    EditAlbumDialogConfirmLabel()
                }
            },
            title = { EditAlbumDialogTitle() },
            text = { androidx.compose.material3.Text(errorMessage) }
        )
    }

    // The top bar and the content get the same holder objects. Text typed in the content is
    // therefore what the top bar sees, and a cover chosen from the picker likewise reaches both.
    androidx.compose.material3.Scaffold(
        modifier = modifier,
        topBar = {
            EditAlbumTopBar(
                onNavigateBack = onNavigateBack,
                albumNameText = albumNameTextHolder,
                nameError = nameError,
                isUpdating = isUpdatingHolder,
                albumId = albumId,
                viewModel = viewModel,
                albumDescriptionText = albumDescriptionTextHolder,
                selectedCoverFileId = selectedCoverFileIdHolder
            )
        }
    ) { paddingValues ->
        EditAlbumContent(
            paddingValues = paddingValues,
            albumNameText = albumNameTextHolder,
            nameError = nameError,
            albumDescriptionText = albumDescriptionTextHolder,
            albumId = albumId,
            onNavigateToSelectMedia = onCoverSelected,
            coverPhotoIsVideo = isCoverVideo,
            selectedCoverFileId = selectedCoverFileIdHolder,
            albumItems = albumItemsHolder,
            navController = navController,
            homeTabViewModel = homeTabViewModel
        )
    }
}

/**
 * The whole card is clickable and calls onClick. It has 12.dp corners and a 1.dp outline at half
 * alpha over the surface colour.
 */
@Composable
internal fun SelectMediaCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // fillMaxWidth is added after the caller's modifier, so the card always spans the available
    // width.
    Card(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        border = BorderStroke(
            1.dp,
            MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
        )
    ) {
        SelectMediaCardContent()
    }
}
