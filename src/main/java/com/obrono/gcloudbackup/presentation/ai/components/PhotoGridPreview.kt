/*
 * Shows an AI photo search result as a chat bubble holding up to four media thumbnails in a
 * two-column grid, with a "view all" button when the result has more than four items.
 * PhotoSearchMessage puts a localized result count in an AIMessageBubble and places
 * PhotoGridPreview inside it. PhotoGridPreview lays out the rows and passes the whole search
 * result back with each click. PhotoThumbnail draws one file and, when the file has no small
 * thumbnail, fetches a URL through the optional suspend callback passed down from the top.
 */
package com.obrono.gcloudbackup.presentation.ai.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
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
import androidx.compose.material.icons.filled.PlayCircleOutline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.model.ai.PhotoSearchResult
import com.obrono.gcloudbackup.presentation.home.components.GlideImageLoader
import com.obrono.gcloudbackup.util.toLocaleString

/**
 * Value of AIMediaFile.type that marks a file as a video; any other value is drawn as a still
 * image with no play overlay.
 */
private const val VIDEO_TYPE = 2

@Composable
fun PhotoGridPreview(
    searchResult: PhotoSearchResult,
    onViewAllClick: (PhotoSearchResult) -> Unit,
    onPhotoClick: (AIMediaFile, PhotoSearchResult) -> Unit,
    getThumbnailUrl: (suspend (fileId: Long, isVideo: Boolean) -> String?)? = null,
    modifier: Modifier = Modifier
) {
    val columns = 2
    val context = LocalContext.current
    // Pixel width handed to the image loader as its override size: the screen width split across
    // the columns, so a 1080 px screen gives 540. It is recomputed only when the context changes,
    // and it ignores padding and spacing.
    val imageWidth = remember(context) { context.resources.displayMetrics.widthPixels / columns }
    Column(modifier = modifier.padding(top = 12.dp)) {
        // Preview grid (2 columns, max 4 files)
        val previewFiles = searchResult.previewFiles.take(4)

        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // chunked(2) turns the preview files into rows of two. Three files give [a, b] and
            // [c]; an empty preview list gives no rows.
            previewFiles.chunked(2).forEach { rowFiles ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    rowFiles.forEach { file ->
                        PhotoThumbnail(
                            file = file,
                            onClick = { onPhotoClick(file, searchResult) },
                            getThumbnailUrl = getThumbnailUrl,
                            overrideWidth = imageWidth,
                            modifier = Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                        )
                    }
                    // A lone file in the last row would otherwise get the whole row width from its
                    // weight. The empty weighted Box keeps it at half width, like the tiles above
                    // it.
                    if (rowFiles.size < 2) {
                        Box(modifier = Modifier.weight(1f))
                    }
                }
            }
        }

        // "View All" button (if more than 4 files)
        if (searchResult.totalCount > 4) {
            // The button colors follow the system dark setting directly, not the MaterialTheme
            // color scheme used elsewhere in this file.
            val isDark = isSystemInDarkTheme()
            Button(
                onClick = { onViewAllClick(searchResult) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isDark) Color(0xFF252525) else Color(0xFFF5F5F5),
                    contentColor = if (isDark) Color(0xFF8B7FE8) else Color(0xFF528CDA)
                )
            ) {
                // The label shows the full totalCount, not the number of preview tiles, formatted
                // with toLocaleString.
                Text(
                    text = stringResource(R.string.ai_search_view_all, searchResult.totalCount.toLocaleString()),
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
    }
}

@Composable
fun PhotoThumbnail(
    file: AIMediaFile,
    onClick: () -> Unit,
    getThumbnailUrl: (suspend (fileId: Long, isVideo: Boolean) -> String?)? = null,
    overrideWidth: Int? = null,
    modifier: Modifier = Modifier
) {
    val isVideo = file.type == VIDEO_TYPE
    // The state is keyed on file.id, so it starts again from the new file's smallThumb when this
    // slot shows a different file.
    var thumbnailUrl by remember(file.id) { mutableStateOf<String?>(file.smallThumb) }
    var isLoadingThumbnail by remember(file.id) { mutableStateOf(file.smallThumb == null) }

    // Fetch thumbnail if not available
    LaunchedEffect(file.id) {
        // A fetch runs only when the file had no smallThumb and a fetcher was given. If the fetch
        // returns null, the tile shows just the surfaceVariant background. The effect is keyed on
        // file.id, so a change of file cancels it and starts it again.
        if (thumbnailUrl == null && getThumbnailUrl != null) {
            val fetchedUrl = getThumbnailUrl(file.id, isVideo)
            thumbnailUrl = fetchedUrl
        }
        isLoadingThumbnail = false
    }

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        // Show thumbnail if available
        if (thumbnailUrl != null) {
            // thumbnailUrl is a delegated state property, so the null check above cannot
            // smart-cast it, which is why !! is used. The transparent placeholder lets the tile
            // background show while the image loads.
            GlideImageLoader(
                imageUrl = thumbnailUrl!!,
                modifier = Modifier
                    .fillMaxSize(),
                contentScale = ContentScale.Crop,
                placeholderColor = android.R.color.transparent,
                overrideSize = overrideWidth
            )
        }

        // Video indicator overlay
        if (isVideo) {
            // A scrim at 30% alpha over the whole tile darkens the thumbnail so the centered play
            // icon stands out.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.3f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.PlayCircleOutline,
                    contentDescription = stringResource(R.string.ai_search_video_indicator),
                    modifier = Modifier.size(32.dp),
                    tint = MaterialTheme.colorScheme.surface
                )
            }
        }
    }
}

/**
 * Photo search result message (AI response with photo grid).
 */
@Composable
fun PhotoSearchMessage(
    searchResult: PhotoSearchResult,
    timestamp: Long,
    onViewAllClick: (PhotoSearchResult) -> Unit,
    onPhotoClick: (AIMediaFile, PhotoSearchResult) -> Unit,
    getThumbnailUrl: (suspend (fileId: Long, isVideo: Boolean) -> String?)? = null,
    modifier: Modifier = Modifier
) {
    val totalCount = searchResult.totalCount
    // The bubble text is the localized total count. The grid goes in as the bubble's content; the
    // caller's modifier applies to the bubble, and the grid gets its default modifier.
    val text = stringResource(R.string.ai_search_results_count, totalCount.toLocaleString())
    AIMessageBubble(
        text = text,
        timestamp = timestamp,
        modifier = modifier,
        content = {
            PhotoGridPreview(
                searchResult = searchResult,
                onViewAllClick = onViewAllClick,
                onPhotoClick = onPhotoClick,
                getThumbnailUrl = getThumbnailUrl
            )
        }
    )
}
