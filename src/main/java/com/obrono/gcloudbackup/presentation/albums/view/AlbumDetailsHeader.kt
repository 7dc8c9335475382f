/*
 * Renders the title block of the album details top bar: a single-line album title, with either a
 * selection counter or an item count below it. Every input arrives as a State holder and is read
 * inside invoke, so the header recomposes when the album, loading flag, selection mode, selection
 * size, access error or item list changes. The counter and the item count never appear together,
 * and outside multi-select mode the line below the title is left out while loading or when there
 * is an access error.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.LocaleFormatterUtil

internal class AlbumDetailsHeader(
    private val albumName: String,
    private val currentAlbum: State<AlbumEntity?>,
    private val isLoading: State<Boolean>,
    private val isMultiSelectMode: State<Boolean>,
    private val selectedCount: State<Int>,
    private val albumAccessError: State<ErrorInfo?>,
    private val albumItems: State<List<AlbumFileItem>>,
) {
    @Composable
    operator fun invoke() {
                            // The ?: applies to the whole ifEmpty result, so if albumName is empty
                            // and the loaded album's name is an empty string (not null), the title
                            // stays blank instead of falling back to the generic one.
                            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                // Falls back to the loaded album's name, then to a generic title once loading is done
                                val title =
                                    albumName.ifEmpty { currentAlbum.value?.name }
                                        ?: if (isLoading.value) "" else stringResource(R.string.shared_albums)

                                // The title is kept to one line; if it does not fit, it scrolls as
                                // a marquee, and Int.MAX_VALUE iterations keep it scrolling
                                // instead of stopping after a few passes.
                                Text(
                                    text = title,
                                    style = MaterialTheme.typography.titleLarge,
                                    maxLines = 1,
                                    modifier = Modifier.basicMarquee(iterations = Int.MAX_VALUE),
                                )

                                // Multi-select mode is checked before the error and loading
                                // conditions, so the counter still shows while loading or after an
                                // access error.
                                if (isMultiSelectMode.value) {
                                    val selectionCount =
                                        stringResource(
                                            R.string.album_selection_count,
                                            LocaleFormatterUtil.formatNumber(selectedCount.value),
                                            LocaleFormatterUtil.formatNumber(AlbumDetailsViewModel.MAX_SELECTION_COUNT),
                                        )
                                    // The color switches to error when the selection reaches the
                                    // limit: at a count equal to MAX_SELECTION_COUNT, or above it,
                                    // error applies, while one below the limit still uses
                                    // onSurfaceVariant.
                                    Text(
                                        text = selectionCount,
                                        style = MaterialTheme.typography.bodySmall,
                                        color =
                                            if (
                                                selectedCount.value >=
                                                AlbumDetailsViewModel.MAX_SELECTION_COUNT
                                            ) {
                                                MaterialTheme.colorScheme.error
                                            } else {
                                                MaterialTheme.colorScheme.onSurfaceVariant
                                            },
                                    )
                                } else if (albumAccessError.value == null && !isLoading.value) {
                                    // Counts the items currently held in albumItems, and is hidden
                                    // while isLoading is true or albumAccessError is non-null.
                                    Text(
                                        text =
                                            stringResource(
                                                R.string.albums_item_count,
                                                LocaleFormatterUtil.formatNumber(albumItems.value.size),
                                            ),
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            }
    }
}
