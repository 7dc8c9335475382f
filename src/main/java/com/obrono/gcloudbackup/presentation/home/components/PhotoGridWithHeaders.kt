package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AISearchResultsViewModel
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.PhotoDateGroup
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel
import java.time.LocalDateTime
import java.time.format.TextStyle
import java.util.Locale

/**
 * The photo grid grouped by year, month and day, newest year first, each day with a header that
 * selects or deselects all its photos in multi-select mode.
 */
@Composable
fun PhotoGridWithHeaders(
    photoGroups: Map<String, List<PhotoDateGroup>>,
    onPhotoClick: (PhotoModel) -> Unit,
    onPhotoLongPress: (PhotoModel) -> Unit,
    onHeaderSelectionChange: (String, String, Boolean) -> Unit,
    modifier: Modifier = Modifier,
    scrollState: LazyGridState = rememberLazyGridState(),
    selectedFilter: String = "All",
    isMultiSelectMode: Boolean = false,
    selectedPhotoIds: Set<Long> = emptySet(),
    areAllPhotosSelectedInDateGroup: ((String, String) -> Boolean)? = null,
    areAnyPhotosSelectedInDateGroup: ((String, String) -> Boolean)? = null,
    onScrollbarDrag: (Boolean) -> Unit = {},
    onSetShowTopElements: () -> Unit = {},
    timelineYearCounts: Map<String, Int> = emptyMap(),
    isPartial: Boolean = false,
    contentPadding: PaddingValues = PaddingValues(4.dp),
    headerContent: (@Composable () -> Unit)? = null,
    viewModel: HomeTabViewModel? = null,
    albumDetailsViewModel: AlbumDetailsViewModel? = null,
    sharedFilesViewModel: SharedFilesViewModel? = null,
    aiSearchResultsViewModel: AISearchResultsViewModel? = null,
    columns: Int = 3
) {
    // Year keys are numeric strings; unknown ones sort last.
    val sortedYears = photoGroups.keys.sortedByDescending { it.toIntOrNull() ?: Int.MIN_VALUE }
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        state = scrollState,
        modifier = modifier,
        contentPadding = contentPadding,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        headerContent?.let { header ->
            item(key = "grid_header", span = { GridItemSpan(maxLineSpan) }) {
                PhotoGridHeaderItem(header).invoke(this)
            }
        }
        sortedYears.forEach { year ->
            item(key = "year_$year", span = { GridItemSpan(maxLineSpan) }) {
                YearHeaderItem(year).invoke(this)
            }
            var currentMonth = ""
            photoGroups[year].orEmpty().forEach { dateGroup ->
                val month = monthKeyOf(dateGroup.date)
                if (month != currentMonth) {
                    currentMonth = month
                    item(key = "month_${year}_$month", span = { GridItemSpan(maxLineSpan) }) {
                        MonthHeaderItem(month, year).invoke(this)
                    }
                }
                item(key = "day_${year}_${dateGroup.dateString}", span = { GridItemSpan(maxLineSpan) }) {
                    DaySubheaderItem(
                        dateGroup,
                        year,
                        isMultiSelectMode,
                        areAllPhotosSelectedInDateGroup,
                        viewModel,
                        areAnyPhotosSelectedInDateGroup,
                        onHeaderSelectionChange
                    ).invoke(this)
                }
                items(
                    count = dateGroup.photos.size,
                    key = { index -> "photo_${year}_${dateGroup.dateString}_${dateGroup.photos[index].id}" },
                    itemContent = PhotoGridItemContent(
                        dateGroup.photos,
                        selectedPhotoIds,
                        isMultiSelectMode,
                        onPhotoClick,
                        albumDetailsViewModel,
                        sharedFilesViewModel,
                        aiSearchResultsViewModel,
                        onPhotoLongPress
                    )
                )
            }
        }
        if (isPartial) {
            item(key = "loading_more_photos_footer", span = { GridItemSpan(maxLineSpan) }) {
                LoadingMorePhotosFooter()
            }
        }
    }
}

private fun monthKeyOf(date: LocalDateTime): String =
    date.month.getDisplayName(TextStyle.FULL, Locale.getDefault())

@Composable
internal fun YearHeader(year: String) {
    Text(
        text = year,
        style = MaterialTheme.typography.headlineSmall,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onBackground,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 12.dp)
    )
}

@Composable
internal fun MonthHeader(monthKey: String, year: String) {
    Text(
        text = "$monthKey $year",
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onBackground,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp)
    )
}

/**
 * The header of one day. In multi-select mode its check toggles the whole day: a fully selected day
 * is deselected, any other is selected.
 */
@Composable
internal fun DaySubheader(
    dateString: String,
    date: LocalDateTime,
    year: String,
    isMultiSelectMode: Boolean,
    areAllPhotosInDateGroupSelected: Boolean,
    areAnyPhotosInDateGroupSelected: Boolean,
    onDateGroupToggle: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 12.dp, end = 4.dp, top = 4.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = dateString,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f)
        )
        if (isMultiSelectMode) {
            IconButton(onClick = { onDateGroupToggle(!areAllPhotosInDateGroupSelected) }) {
                Icon(
                    imageVector = if (areAllPhotosInDateGroupSelected) Icons.Filled.CheckCircle else Icons.Outlined.Circle,
                    contentDescription = stringResource(R.string.cd_select_day),
                    tint = if (areAnyPhotosInDateGroupSelected) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/**
 * One photo cell: the thumbnail, a play mark on videos and the selection mark in multi-select mode.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun PhotoGridItem(
    photo: PhotoModel,
    isMultiSelectMode: Boolean,
    isSelected: Boolean,
    onPhotoClick: () -> Unit,
    albumDetailsViewModel: AlbumDetailsViewModel?,
    sharedFilesViewModel: SharedFilesViewModel?,
    aiSearchResultsViewModel: AISearchResultsViewModel?,
    onPhotoLongPress: () -> Unit
) {
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(2.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .combinedClickable(onClick = onPhotoClick, onLongClick = onPhotoLongPress)
    ) {
        OnDemandThumbnail(
            photoId = photo.id,
            isVideo = photo.isVideo,
            modifier = Modifier.fillMaxSize(),
            albumDetailsViewModel = albumDetailsViewModel,
            sharedFilesViewModel = sharedFilesViewModel,
            aiSearchResultsViewModel = aiSearchResultsViewModel
        )
        if (photo.isVideo) {
            Icon(
                imageVector = Icons.Filled.PlayCircle,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(32.dp)
            )
        }
        if (isMultiSelectMode) {
            Icon(
                imageVector = if (isSelected) Icons.Filled.CheckCircle else Icons.Outlined.Circle,
                contentDescription = null,
                tint = if (isSelected) MaterialTheme.colorScheme.primary else Color.White,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
                    .size(24.dp)
                    .background(
                        if (isSelected) Color.White else Color.Black.copy(alpha = 0.2f),
                        CircleShape
                    )
            )
        }
    }
}

/**
 * Shown under the grid while only part of the library has been loaded.
 */
@Composable
internal fun LoadingMorePhotosFooter() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        Text(
            text = stringResource(R.string.home_loading_more_photos),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(start = 8.dp)
        )
    }
}

/**
 * Placeholder cells shown while the first photos load.
 */
@Composable
fun PhotoGridSkeletonLoader(
    modifier: Modifier = Modifier,
    itemCount: Int = 30,
    columns: Int = 3
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = modifier,
        contentPadding = PaddingValues(4.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        userScrollEnabled = false
    ) {
        items(itemCount) {
            Box(
                modifier = Modifier
                    .aspectRatio(1f)
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f))
            )
        }
    }
}
