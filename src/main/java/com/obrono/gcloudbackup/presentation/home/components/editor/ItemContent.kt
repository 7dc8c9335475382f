/*
 * Draws one emoji cell of a lazy grid: invoke looks up the emoji by index in the shared list,
 * builds a click handler from the activity, that emoji and the picker's visibility state, and
 * shows the emoji in a 48 dp dark circle that runs the handler when tapped.
 */
package com.obrono.gcloudbackup.presentation.home.components.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class ItemContent(private val items: List<String>,
  private val activity: PhotoEditorActivity,
private val showEmojiPicker: MutableState<Boolean>) {

  @Composable
  operator fun invoke(scope: LazyGridItemScope, index: Int) {
    // index must lie within items, or the lookup throws.
    val emoji = items[index]
    // Keyed on activity and emoji, so one handler survives recompositions and is rebuilt only when
    // either changes.
    val onClick = remember(activity, emoji) { EmojiPickClick(activity, emoji, showEmojiPicker) }
    Box(
      modifier = Modifier
        .size(48.dp)
        .background(Color(0xFF404040), shape = CircleShape)
        .clickable(onClick = onClick)
      ,
      contentAlignment = Alignment.Center
    ) {
      Text(text = emoji, style = MaterialTheme.typography.titleLarge)
    }
  }
}
