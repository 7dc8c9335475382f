/*
 * Draws the action bar at the bottom of the photo viewer, with Share, Add to album, Edit and
 * Delete buttons laid out evenly across one row. Each button reports taps only through the
 * callback passed in, so the caller decides what each action does. Two flags shape the row:
 * read-only mode removes two buttons, and the edit flag only dims and blocks the Edit button. A
 * spacer below the row keeps the buttons above the system navigation bar.
 */
package com.obrono.gcloudbackup.presentation.photoviewer.controls

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LibraryAdd
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.AutoSizeText
import com.obrono.gcloudbackup.presentation.home.components.viewer.utils.ViewerConstants

/**
 * Share and Edit are always present; with isReadOnly true the row holds only those two, and each
 * takes half the width.
 */
@Composable
fun ViewerBottomBar(
    isEditDisabled: Boolean = false,
    isReadOnly: Boolean = false,
    onShareClick: () -> Unit,
    onAddToAlbumClick: () -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // In a dark theme the surface is drawn at 80% opacity, so the photo shows faintly through the
    // bar; in a light theme it is fully opaque.
    val theme = isSystemInDarkTheme()
    val containerColor = MaterialTheme.colorScheme.surface
        .copy(alpha = if (theme) 0.8f else 1f)
    val iconTint = MaterialTheme.colorScheme.primary
    val labelColor = MaterialTheme.colorScheme.primary

    // System bottom padding for the navigation bar
    val navPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // The maximum height is the bar's content height plus the navigation-bar inset. The spacer at
    // the bottom adds that inset back, which leaves the buttons exactly the content height to work
    // with.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(
                max = ViewerConstants.BOTTOM_BAR_CONTENT_HEIGHT + navPadding,
            )
            .background(containerColor),
    ) {
        // --- Buttons row ---
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // Share is enabled in every mode, including read-only.
            BottomBarActionButton(
                icon = Icons.Filled.Share,
                label = stringResource(R.string.action_share),
                iconTint = iconTint,
                labelColor = labelColor,
                enabled = true,
                onClick = onShareClick,
            )

            // Read-only mode removes this button from the row instead of disabling it. The
            // weight(1f) on each remaining button then spreads the freed width across the others.
            if (!isReadOnly) {
                BottomBarActionButton(
                    icon = Icons.Filled.LibraryAdd,
                    label = stringResource(R.string.action_add_to_album),
                    iconTint = iconTint,
                    labelColor = labelColor,
                    enabled = true,
                    onClick = onAddToAlbumClick,
                )
            }

            // Edit stays visible in read-only mode. Only isEditDisabled affects it, dimming the
            // button and ignoring taps.
            BottomBarActionButton(
                icon = Icons.Filled.Edit,
                label = stringResource(R.string.action_edit),
                iconTint = iconTint,
                labelColor = labelColor,
                enabled = !isEditDisabled,
                onClick = onEditClick,
            )

            if (!isReadOnly) {
                BottomBarActionButton(
                    icon = Icons.Filled.Delete,
                    label = stringResource(R.string.action_delete),
                    iconTint = iconTint,
                    labelColor = labelColor,
                    enabled = true,
                    onClick = onDeleteClick,
                )
            }
        }

        // Spacer to push content above the navigation bar
        Spacer(modifier = Modifier.navigationBarsPadding())
    }
}

/**
 * This uses a RowScope receiver so that weight(1f) can give every button an equal share of the
 * row's width.
 */
@Composable
private fun RowScope.BottomBarActionButton(
    icon: ImageVector,
    label: String,
    iconTint: Color,
    labelColor: Color,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The dimming alpha is applied to both the icon tint and the label color, so a disabled button
    // fades as a whole.
    val alpha = if (enabled) 1f else 0.35f

    // The clip comes before clickable so the press ripple follows the rounded corners. Padding
    // comes after it, so the padded area also responds to taps.
    Column(
        modifier = Modifier
            .weight(1f)
            .clip(RoundedCornerShape(8.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 10.dp)
            .padding(top = 12.dp, bottom = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The label doubles as the content description, so screen readers announce the same text
        // that is shown on screen.
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier
                .padding(bottom = 8.dp)
                .size(ViewerConstants.BOTTOM_BAR_ICON_SIZE),
            tint = iconTint.copy(alpha = alpha),
        )
        // The label's font size is bounded between 14 sp and 11 sp, since longer labels must fit a
        // column as narrow as a quarter of the row.
        AutoSizeText(
            text = label,
            maxFontSize = 14.sp,
            minFontSize = 11.sp,
            color = labelColor.copy(alpha = alpha),
            textAlign = TextAlign.Center,
        )
    }
}
