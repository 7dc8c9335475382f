package com.obrono.gcloudbackup.presentation.home.components.viewer

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.home.components.viewer.utils.ViewerAnimations
import com.obrono.gcloudbackup.presentation.home.components.viewer.utils.ViewerConstants

/**
 * Top bar of the photo viewer: back on the start side, favourite and more options on the end
 * side. It slides in and out with the other viewer controls.
 */
@Composable
fun PhotoViewerTopBar(
    showControls: Boolean,
    isFavorite: Boolean,
    isFavoriteEnabled: Boolean,
    onBackClick: () -> Unit,
    onFavoriteClick: () -> Unit,
    onMoreClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    AnimatedVisibility(
        visible = showControls,
        modifier = modifier,
        enter = ViewerAnimations.enterFromTop,
        exit = ViewerAnimations.exitToTop
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.6f))
                .statusBarsPadding()
                .height(ViewerConstants.TOP_BAR_HEIGHT)
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBackClick) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.cd_back),
                    tint = Color.White,
                    modifier = Modifier.size(ViewerConstants.TOP_BAR_ICON_SIZE)
                )
            }
            Spacer(modifier = Modifier.weight(1f))
            // Favouriting is hidden where it is not allowed (shared albums).
            if (isFavoriteEnabled) {
                IconButton(onClick = onFavoriteClick) {
                    Icon(
                        imageVector = if (isFavorite) Icons.Filled.Star else Icons.Outlined.StarOutline,
                        contentDescription = stringResource(
                            if (isFavorite) R.string.action_unfavorite else R.string.action_favorite
                        ),
                        tint = if (isFavorite) Color.Yellow else Color.White,
                        modifier = Modifier.size(ViewerConstants.TOP_BAR_ICON_SIZE)
                    )
                }
            }
            IconButton(onClick = onMoreClick) {
                Icon(
                    imageVector = Icons.Filled.MoreVert,
                    contentDescription = stringResource(R.string.cd_more_options),
                    tint = Color.White,
                    modifier = Modifier.size(ViewerConstants.TOP_BAR_ICON_SIZE)
                )
            }
        }
    }
}
