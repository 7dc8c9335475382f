package com.obrono.gcloudbackup.presentation.home.components.viewer

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.home.components.viewer.utils.ViewerConstants
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Playback controls drawn over a video in the viewer: play/pause, a seek bar with the elapsed and
 * total time, and mute. The position is polled from the player while the controls are shown;
 * every touch calls onInteraction so the auto-hide timer starts again.
 */
@Composable
fun CustomVideoControlsOverlay(
    player: ExoPlayer,
    shouldShowAds: Boolean,
    onInteraction: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    var isPlaying by remember(player) { mutableStateOf(player.isPlaying) }
    var position by remember(player) { mutableLongStateOf(player.currentPosition) }
    var duration by remember(player) { mutableLongStateOf(player.duration.coerceAtLeast(0L)) }
    var isMuted by remember(player) { mutableStateOf(player.volume == 0f) }
    var seekFraction by remember(player) { mutableFloatStateOf(-1f) }

    LaunchedEffect(player) {
        while (true) {
            isPlaying = player.isPlaying
            position = player.currentPosition
            duration = player.duration.coerceAtLeast(0L)
            delay(ViewerConstants.VIDEO_CONTROL_UPDATE_INTERVAL_MS)
        }
    }

    Row(
        modifier = modifier.padding(horizontal = 8.dp, vertical = if (shouldShowAds) 2.dp else 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = {
            onInteraction()
            if (player.isPlaying) player.pause() else player.play()
            isPlaying = player.isPlaying
        }) {
            Icon(
                imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = stringResource(if (isPlaying) R.string.cd_pause else R.string.cd_play),
                tint = Color.White
            )
        }
        Text(
            text = formatVideoTime(position),
            color = Color.White,
            style = MaterialTheme.typography.labelSmall
        )
        val fraction = if (duration > 0) position.toFloat() / duration else 0f
        Slider(
            value = if (seekFraction >= 0f) seekFraction else fraction.coerceIn(0f, 1f),
            onValueChange = {
                onInteraction()
                seekFraction = it
            },
            onValueChangeFinished = {
                if (seekFraction >= 0f && duration > 0) {
                    player.seekTo((seekFraction * duration).toLong())
                    position = player.currentPosition
                }
                seekFraction = -1f
            },
            colors = SliderDefaults.colors(
                thumbColor = Color.White,
                activeTrackColor = Color.White,
                inactiveTrackColor = Color.White.copy(alpha = 0.3f)
            ),
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp)
        )
        Text(
            text = formatVideoTime(duration),
            color = Color.White,
            style = MaterialTheme.typography.labelSmall
        )
        IconButton(onClick = {
            onInteraction()
            isMuted = !isMuted
            player.volume = if (isMuted) 0f else 1f
        }) {
            Icon(
                imageVector = if (isMuted) Icons.AutoMirrored.Filled.VolumeOff else Icons.AutoMirrored.Filled.VolumeUp,
                contentDescription = stringResource(if (isMuted) R.string.cd_unmute else R.string.cd_mute),
                tint = Color.White,
                modifier = Modifier.size(ViewerConstants.BOTTOM_BAR_ICON_SIZE)
            )
        }
    }
}

/** Minutes and seconds, with hours in front once the video is an hour or longer. */
private fun formatVideoTime(millis: Long): String {
    val totalSeconds = (millis / 1000).coerceAtLeast(0)
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    return if (hours > 0) {
        String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format(Locale.getDefault(), "%d:%02d", minutes, seconds)
    }
}
