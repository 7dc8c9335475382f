/*
 * Lays out the edit album form as one scrolling column: a required name field, an optional
 * description field, a media selection card and, when the album has items, a cover card. The
 * caller owns the text and error states, and the field callbacks write them directly, so the
 * caller reads edited values from the same MutableState objects. Typing in the name clears
 * nameError, which swaps the supporting text from the error message back to the counter. Media
 * selection goes through the caller's callback with albumId, while the cover card navigates itself
 * through navController.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import com.obrono.gcloudbackup.presentation.albums.components.AlbumCoverPhotoCard
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.navigation.Screen
import timber.log.Timber

// Scaffold content of the edit album screen
@Composable
internal fun EditAlbumContent(
    paddingValues: PaddingValues,
    albumNameText: MutableState<String>,
    nameError: MutableState<Boolean>,
    albumDescriptionText: MutableState<String>,
    albumId: Long,
    onNavigateToSelectMedia: (Long) -> Unit,
    coverPhotoIsVideo: Boolean,
    selectedCoverFileId: MutableState<Long?>,
    albumItems: State<List<AlbumFileItem>>,
    navController: NavController,
    homeTabViewModel: HomeTabViewModel
) {
    // padding(paddingValues) keeps the form clear of the scaffold's bars, and verticalScroll lets
    // the column extend past the screen when the cover card is present.
    Column(modifier = Modifier.Companion.fillMaxSize().padding(paddingValues).verticalScroll(rememberScrollState())) {

        // Add spacing
        Spacer(Modifier.height(16.dp))

        // -------------------------------
        // Album Name TextField with Character Count
        // -------------------------------
        OutlinedTextField(value = albumNameText.value, onValueChange = { newText ->
            // Enforce 40-character limit for name
            albumNameText.value = newText.take(40)
            nameError.value = false
        }, modifier = Modifier.Companion.fillMaxWidth().padding(horizontal = 16.dp), label = { Text("Album Name *") }, placeholder = { Text("Enter album name") }, supportingText = if (nameError.value) {
            {
                // This composable never sets nameError to true and only clears it, so this message
                // appears only after the caller flags a missing name and goes away on the next
                // keystroke.
                Text(
                    text = "Album name is required", color = MaterialTheme.colorScheme.error
                )
            }
        } else {
            {
                // The counter takes the error message's slot instead of sitting beside it, so the
                // two never show at the same time.
                AlbumNameCounter(albumNameText)
            }
        }, isError = nameError.value, singleLine = true, colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = MaterialTheme.colorScheme.primary, unfocusedBorderColor = MaterialTheme.colorScheme.outline
        )
        )

        // Add spacing
        Spacer(Modifier.height(16.dp))

        // -------------------------------
        // Album Description TextField with Character Count
        // -------------------------------
        OutlinedTextField(
            value = albumDescriptionText.value, onValueChange = { newText ->
                // Enforce 100-character limit
                albumDescriptionText.value = newText.take(100)
            }, modifier = Modifier.Companion.fillMaxWidth().padding(horizontal = 16.dp), label = { Text("Album Description (optional)") }, placeholder = { Text("Enter album description") }, supportingText = {
                AlbumDescriptionCounter(albumDescriptionText)
            }, maxLines = 3, colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = MaterialTheme.colorScheme.primary, unfocusedBorderColor = MaterialTheme.colorScheme.outline
            )
        )

        // Add spacing
        Spacer(Modifier.height(16.dp))

        // -------------------------------
        // "Select Media" Card
        // -------------------------------
        SelectMediaCard(
            onClick = {
                Timber.d("EditAlbumScreen: Select Media clicked for album $albumId")
                onNavigateToSelectMedia(albumId)
            }, modifier = Modifier.Companion.padding(horizontal = 16.dp)
        )

        // Add spacing
        Spacer(Modifier.height(16.dp))

        // -------------------------------
        // Cover photo: shown only if the album has at least one item.
        // -------------------------------
        if (albumItems.value.isNotEmpty()) {
            // Arguments are passed by position, so their order must follow AlbumCoverPhotoCard's
            // parameter list; the selected id may still be null here.
            AlbumCoverPhotoCard(
                selectedCoverFileId.value,
                coverPhotoIsVideo,
                {
                    Timber.d("EditAlbumScreen: Opening cover photo picker")
                    // Fall back to the first album item, then to 0
                    val coverFileId = selectedCoverFileId.value ?: albumItems.value.firstOrNull()?.file?.id ?: 0L
                    // For example, with no cover chosen and a first item whose file id is 7, the
                    // route carries 7. The value falls to 0L only if the first item has no file,
                    // because this card is only composed when the list is non-empty.
                    navController.navigate(Screen.AlbumCoverPhotoPicker(albumId, emptyList(), coverFileId))
                },
                homeTabViewModel,
                Modifier.Companion.padding(horizontal = 16.dp)
            )
        }
    }
}
