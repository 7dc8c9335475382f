/*
 * Draws a labelled favourite toggle for one photo: a filled yellow star or an outlined white star
 * sits in an icon button above a small caption, and both follow the photo's favourite flag.
 * Tapping only calls onToggle, so the star and caption change only after the caller hands in an
 * updated photo.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.common.toBoolean
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

@Composable
fun FavoriteButton(
    photo: PhotoModel,
    onToggle: () -> Unit
) {
    // The flag is converted once and shared by the icon and the caption, so they never disagree.
    val isFavorite = photo.isFavorite.toBoolean()
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The 44dp button wraps a 22dp icon, giving a touch area twice the size of the glyph.
        IconButton(
            modifier = Modifier.size(44.dp),
            onClick = onToggle) {
            // The content description names the action a tap will perform rather than the current
            // state, so a favourite photo is described as the unfavorite action.
            if (isFavorite) {
                Icon(
                    imageVector = Icons.Filled.Star,
                    contentDescription = stringResource(R.string.action_unfavorite),
                    tint = Color.Yellow,
                    modifier = Modifier.size(22.dp)
                )
            } else {
                Icon(
                    imageVector = Icons.Outlined.StarOutline,
                    contentDescription = stringResource(R.string.action_favorite),
                    tint = Color.White,
                    modifier = Modifier.size(22.dp)
                )
            }
        }
        // The caption uses the same string as the icon's content description.
        Text(
            text = if (isFavorite) {
                stringResource(R.string.action_unfavorite)
            } else {
                stringResource(R.string.action_favorite)
            },
            color = Color.White,
            style = MaterialTheme.typography.bodySmall,
            fontSize = 11.sp
        )
    }
}
