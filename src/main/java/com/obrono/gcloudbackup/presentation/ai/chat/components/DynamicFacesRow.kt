package com.obrono.gcloudbackup.presentation.ai.chat.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.presentation.ai.chat.utils.FaceLayoutCalculator
import com.obrono.gcloudbackup.presentation.home.components.GlideImageLoader

/**
 * Dynamic row of face avatars with configurable maximum.
 * 
 * Displays as many face bubbles as the layout calculation allows, followed by a "+X" 
 * circular button showing the overflow count. Bubble and button sizes adapt to screen width.
 * 
 * @param faces Full list of faces (including overflow).
 * @param maxFaces Maximum number of face bubbles, passed to the layout calculator.
 *                 When 1, tapping the avatar opens the overflow instead of filtering.
 * @param onFaceClick Callback when a face is clicked
 * @param onOverflowClick Callback when the overflow button is clicked
 * @param onClearChatClick Callback when "Clear Chat" is selected from the menu
 * @param modifier Modifier to be applied to the root container
 */
@Composable
fun DynamicFacesRow(
    faces: List<Person>,
    maxFaces: Int,
    onFaceClick: (Person) -> Unit,
    onOverflowClick: () -> Unit,
    onClearChatClick: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val configuration = LocalConfiguration.current
    // This is the full screen width from the configuration, not the width this row is given, so
    // the layout ignores any parent padding.
    val screenWidthDp = configuration.screenWidthDp
    
    // Calculate layout based on screen width and maxFaces limit
    val layoutResult = remember(screenWidthDp, maxFaces) {
        // Keyed only on width and maxFaces, since the calculation never reads faces; a new face
        // list reuses the cached layout, and a width change such as rotation recomputes it.
        FaceLayoutCalculator.calculateVisibleFaces(screenWidthDp, maxFaces)
    }
    
    // Get visible faces based on calculation
    val visibleFaces = faces.take(layoutResult.visibleFaces)
    // Overflow is decided by the calculated count rather than by comparing faces.size with the
    // visible slots, so the "+X" button depends only on width and maxFaces.
    val hasOverflow = layoutResult.overflowCount > 0
    // Get the first overflow face for the button background
    val firstOverflowFace = if (hasOverflow && faces.size > layoutResult.visibleFaces) {
        // Index visibleFaces is the first face not shown; with visibleFaces 3 and five faces, this
        // is faces[3], the fourth. The size check is needed because overflowCount comes from the
        // calculator, not from faces.size, so it can be positive while the list has no face at
        // that index; the button then gets a null URL.
        faces[layoutResult.visibleFaces]
    } else null
    
    // Dropdown menu state
    var showMenu by remember { mutableStateOf(false) }
    
    // With spacedBy and End alignment, the items are packed at the end with a fixed gap, so a
    // short list sits on the end side next to the menu button.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = 12.dp, 
                top = layoutResult.config.verticalPaddingTop.dp, 
                end = 12.dp, 
                bottom = layoutResult.config.verticalPaddingBottom.dp
            ),
        horizontalArrangement = Arrangement.spacedBy(
            space = layoutResult.config.gap.dp,
            alignment = Alignment.End
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Display visible faces
        // When maxFaces is 1, clicking the avatar should open the overflow modal
        visibleFaces.forEach { person ->
            FaceAvatar(
                person = person,
                size = layoutResult.config.avatarSize,
                onClick = {
                    if (maxFaces == 1) {
                        // In avatar-only mode, open the overflow/faces modal
                        onOverflowClick()
                    } else {
                        // Normal mode, trigger face filter
                        onFaceClick(person)
                    }
                }
            )
        }
        
        // Show overflow button if needed
        if (hasOverflow) {
            // Tier and text size come from the same screen width as the layout, so the "+X" text
            // scales together with the bubble size.
            val deviceTier = FaceLayoutCalculator.getDeviceTier(screenWidthDp)
            val overflowTextSize = FaceLayoutCalculator.getOverflowTextSize(layoutResult.overflowCount, deviceTier)
            GlassOverflowButton(
                overflowCount = layoutResult.overflowCount,
                lastFaceUrl = firstOverflowFace?.thumbnailUrl,
                size = layoutResult.config.avatarSize,
                textSizeSp = overflowTextSize,
                onClick = onOverflowClick
            )
        }
        
        // Three-dot menu button
        Box {
            // Sized like an avatar so the menu button matches the face bubbles in the row.
            IconButton(
                onClick = { showMenu = true },
                modifier = Modifier.size(layoutResult.config.avatarSize.dp)
            ) {
                // Icon is half the button size; with avatarSize 40 it is 20dp.
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = stringResource(R.string.cd_more_options),
                    modifier = Modifier.size((layoutResult.config.avatarSize * 0.5f).dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            
            // Dropdown menu
            DropdownMenu(
                expanded = showMenu,
                onDismissRequest = { showMenu = false },
                containerColor = MaterialTheme.colorScheme.surface
            ) {
                // The menu is closed before the callback runs, so it does not stay expanded after
                // "Clear Chat" is chosen.
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.menu_clear_chat)) },
                    onClick = {
                        showMenu = false
                        onClearChatClick()
                    },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.DeleteSweep,
                            contentDescription = stringResource(R.string.cd_clear_chat_icon)
                        )
                    }
                )
            }
        }
    }
}

/**
 * Individual face avatar bubble.
 * 
 * Displays a circular avatar for a detected face, loading the thumbnail with Glide.
 * Shows placeholder icon if thumbnail is not available.
 * 
 * @param person Person entity containing thumbnail URL
 * @param size Avatar diameter in dp (used for both width and height)
 * @param onClick Callback invoked when the avatar is tapped
 * @param modifier Modifier to be applied to the avatar container
 */
@Composable
private fun FaceAvatar(
    person: Person,
    size: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Clip comes before background and clickable, so both the tint and the touch ripple are
    // circular.
    Box(
        modifier = modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        if (person.thumbnailUrl != null) {
            // Crop fills the whole circle, and the inner clip keeps the image inside it.
            GlideImageLoader(
                imageUrl = person.thumbnailUrl,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        } else {
            // Placeholder for no thumbnail
            Icon(
                imageVector = Icons.Default.Person,
                contentDescription = person.displayName,
                modifier = Modifier.size((size * 0.5f).dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
            )
        }
    }
}

/**
 * Round "+X" button for the faces that do not fit, drawn over the first hidden face.
 */
@Composable
private fun GlassOverflowButton(
    overflowCount: Int,
    lastFaceUrl: String?,
    size: Int,
    textSizeSp: Int,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        if (lastFaceUrl != null) {
            GlideImageLoader(
                imageUrl = lastFaceUrl,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.45f)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "+$overflowCount",
                color = Color.White,
                fontSize = textSizeSp.sp
            )
        }
    }
}
