/*
 * Draws a row of up to three preview tiles for a shared item and adds a dimmed "+N" badge on the
 * last tile when the item holds more files than are shown. Each tile's width comes from the space
 * available. Each tile shows an image chosen by file type, with fallbacks, or a plain
 * surface-coloured box when no image URL exists. An empty preview list draws nothing.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.domain.model.SharedItemPreviewFile
import com.obrono.gcloudbackup.presentation.home.components.GlideImageLoader
import com.obrono.gcloudbackup.util.toLocaleString

@Composable
fun SharedItemPreviewRow(
    previewFiles: List<SharedItemPreviewFile>,
    totalCount: Int,
    modifier: Modifier = Modifier,
) {
    val filesToShow = previewFiles
    // Returning before any layout means an empty list takes up no space at all.
    if (filesToShow.isEmpty()) {
        return
    }

    val displayCount = minOf(filesToShow.size, 3)
    // totalCount comes from the caller and can be larger than the list. For example, 5 previews
    // and a totalCount of 12 give displayCount 3 and remainingCount 9. If totalCount is not larger
    // than displayCount, no overlay is shown.
    val remainingCount = totalCount - displayCount

    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        val spacing = 8.dp
        val totalSpacing = spacing * 2
        // The width is always split into three slots with two gaps, even when fewer tiles are
        // shown. One or two tiles keep the same size and leave empty space at the end. For
        // example, 360dp gives (360 - 16) / 3, about 114.7dp per tile.
        val itemWidth = (maxWidth - totalSpacing) / 3
        Row(
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.Top
        ) {
            filesToShow.take(displayCount).forEachIndexed { index, previewFile ->
                val isLastItem = index == displayCount - 1
                // Only the last tile drawn carries the overlay, so the badge sits at the right end
                // of the row.
                val showRemainingOverlay = isLastItem && remainingCount > 0

                val itemModifier = Modifier
                    .width(itemWidth)
                    .aspectRatio(1.2f)
                    .clip(RoundedCornerShape(spacing))

                Box(modifier = itemModifier) {
                    // Type 3 items prefer their video thumbnail before the regular thumbnails
                    val imageUrl = if (previewFile.type == 3) {
                        // A file with no video thumbnail still falls through to the small and then
                        // the large thumbnail. The imageUrl is null only when all of them are
                        // missing.
                        previewFile.videoThumb ?: previewFile.smallThumb ?: previewFile.largeThumb
                    } else {
                        previewFile.smallThumb ?: previewFile.largeThumb
                    }

                    if (imageUrl != null) {
                        GlideImageLoader(
                            imageUrl = imageUrl,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(MaterialTheme.colorScheme.surfaceVariant)
                        )
                    }

                    // The overlay is declared after the image, so it draws on top of it inside the
                    // same Box.
                    if (showRemainingOverlay) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color.Black.copy(alpha = 0.4f)),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "+${remainingCount.toLocaleString()}",
                                modifier = Modifier
                                    .clip(RoundedCornerShape(spacing))
                                    .background(Color.Black.copy(alpha = 0.6f))
                                    .padding(horizontal = spacing, vertical = 4.dp),
                                color = Color.White,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.titleLarge
                            )
                        }
                    }
                }
            }
        }
    }
}
