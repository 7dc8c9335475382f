/*
 * Shows how long the album description is against its maximum length, right-aligned under the
 * field, and updates whenever the shared text state is written.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.obrono.gcloudbackup.util.LocaleFormatterUtil

// Character count shown under the album description field (limit 100)
@Composable
internal fun AlbumDescriptionCounter(albumDescriptionText: MutableState<String>) {
    // The 100 passed here has to match the take(100) cap in EditAlbumContent, or the count and the
    // cap would disagree.
    Text(
        text = LocaleFormatterUtil.formatCharacterCount(albumDescriptionText.value.length, 100),
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.End
    )
}
