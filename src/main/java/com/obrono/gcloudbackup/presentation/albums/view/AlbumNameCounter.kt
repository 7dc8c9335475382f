/*
 * Shows how long the album name is against its maximum length, right-aligned, and updates whenever
 * the shared name state changes.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.obrono.gcloudbackup.util.LocaleFormatterUtil

// Character count shown under the album name field (limit 40)
@Composable
internal fun AlbumNameCounter(albumNameText: MutableState<String>) {
    // Keep this 40 in step with the take(40) in the name field's onValueChange so the displayed
    // maximum matches the cut-off.
    Text(
        text = LocaleFormatterUtil.formatCharacterCount(albumNameText.value.length, 40),
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.End
    )
}
