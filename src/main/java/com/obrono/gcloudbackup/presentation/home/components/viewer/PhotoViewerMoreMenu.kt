/*
 * Shows a small popup menu at the top end of its parent, with an info action and an optional
 * download action. PhotoViewerMoreMenu reads the theme colors, builds the rounded popup surface
 * and passes each action to MoreMenuItem, which draws one clickable row with an icon and a label.
 * Each item runs its own callback and then onDismiss. The caller must then set expanded to false
 * to close the menu.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.home.components.viewer.utils.ViewerConstants

/**
 * Renders nothing while expanded is false. The caller owns the expanded state, and the menu never
 * hides itself.
 */
@Composable
fun PhotoViewerMoreMenu(
    expanded: Boolean,
    showDownloadOption: Boolean = true,
    onDismiss: () -> Unit,
    onInfoClick: () -> Unit,
    onDownloadClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    if (!expanded) {
        return
    }

    val backgroundColor = MaterialTheme.colorScheme.surface
    val textColor = MaterialTheme.colorScheme.onSurface
    val iconColor = MaterialTheme.colorScheme.primary
    val dividerColor = MaterialTheme.colorScheme.outlineVariant

    // With focusable set to true, the popup takes focus, so back presses and taps outside it reach
    // onDismissRequest.
    Popup(
        alignment = Alignment.TopEnd,
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true)
    ) {
        // Padding comes before width, so the 8 dp margin sits outside the fixed menu width. The
        // space taken is MORE_MENU_WIDTH plus 16 dp. Shadow comes before clip so the rounded
        // shadow is drawn and not cut away by the clip.
        Surface(
            modifier = modifier
                .padding(8.dp)
                .width(ViewerConstants.MORE_MENU_WIDTH)
                .shadow(
                    elevation = 8.dp,
                    shape = RoundedCornerShape(12.dp)
                )
                .clip(RoundedCornerShape(12.dp)),
            color = backgroundColor
        ) {
            Column {
                // The action callback runs first, then onDismiss, so every tap both acts and
                // closes the menu.
                MoreMenuItem(
                    icon = Icons.Filled.Info,
                    label = stringResource(R.string.action_info),
                    textColor = textColor,
                    iconColor = iconColor,
                    onClick = {
                        onInfoClick()
                        onDismiss()
                    }
                )

                // When showDownloadOption is false, the divider is left out as well, so the menu
                // shows only the info row with no trailing line.
                if (showDownloadOption) {
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 4.dp),
                        thickness = 1.dp,
                        color = dividerColor
                    )

                    MoreMenuItem(
                        icon = Icons.Filled.Download,
                        label = stringResource(R.string.action_download),
                        textColor = textColor,
                        iconColor = iconColor,
                        onClick = {
                            onDownloadClick()
                            onDismiss()
                        }
                    )
                }
            }
        }
    }
}

/**
 * Draws one full-width row. Because clickable is applied before padding, the whole padded area,
 * including the 14 dp above and below the content, responds to taps.
 */
@Composable
private fun MoreMenuItem(
    icon: ImageVector,
    label: String,
    textColor: Color,
    iconColor: Color,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label also serves as the icon's content description.
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(20.dp),
            tint = iconColor
        )

        Text(
            text = label,
            modifier = Modifier.padding(start = 12.dp),
            color = textColor,
            fontSize = 14.sp,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
