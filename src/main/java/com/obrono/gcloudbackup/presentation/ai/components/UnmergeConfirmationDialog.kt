/*
 * Renders a confirmation dialog that asks the user to confirm unmerging a set of selected faces.
 * The public composable builds a Material 3 AlertDialog and gives the private chip row at most the
 * first MAX_VISIBLE_CHIPS faces, plus the number of selected faces beyond that cap. The dialog
 * keeps no state of its own. It only forwards onConfirm and onDismiss, so the caller decides when
 * it is shown and hidden. Accent colors are fixed values picked by the system dark-mode setting,
 * while surface and text colors come from MaterialTheme.
 */
package com.obrono.gcloudbackup.presentation.ai.components

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallSplit
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.presentation.home.components.GlideImageLoader
import com.obrono.gcloudbackup.util.toLocaleString

/**
 * Confirmation dialog shown before the selected faces are unmerged.
 *
 * Shows a split-icon badge, a title with the selected count, a body text
 * (using the primary display name when one is set) and a row of avatar
 * chips for the first [MAX_VISIBLE_CHIPS] faces plus a "+N" overflow chip.
 */
@Composable
fun UnmergeConfirmationDialog(
    selectedFaces: List<Person>,
    totalSelectedCount: Int,
    primaryDisplayName: String?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // This reads the device's dark-mode setting, not the app's MaterialTheme. The hard-coded reds
    // follow the system setting, while surfaceColor below follows the theme.
    val isDark = isSystemInDarkTheme()
    // Red accent for the destructive action, with a light container behind the icon.
    val destructiveColor = if (isDark) Color(0xFFEF4444) else Color(0xFFDC2626)
    val destructiveContainer = if (isDark) Color(0xFF3B1A1A) else Color(0xFFFEE2E2)
    val surfaceColor = MaterialTheme.colorScheme.surface
    val panelShape: Shape = RoundedCornerShape(28.dp)

    // Both onDismissRequest (back press or a tap outside) and the Cancel button call onDismiss, so
    // all three ways out behave the same. The dialog disappears only when the caller stops
    // composing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = surfaceColor,
        shape = panelShape,
        icon = {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(destructiveContainer),
                contentAlignment = Alignment.Center,
            ) {
                // The icon gets no content description. The title text below carries the dialog's
                // meaning.
                Icon(
                    imageVector = Icons.Default.CallSplit,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = destructiveColor,
                )
            }
        },
        title = {
            Text(
                text = stringResource(R.string.unmerge_dialog_title, totalSelectedCount.toLocaleString()),
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
            )
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The named body is used only when primaryDisplayName contains a non-whitespace
                // character. Null, "" and "   " all fall through to the unnamed text. Both
                // branches wrap a plain string with no styling spans, so the Text receives the
                // same kind of value either way.
                Text(
                    text = if (!primaryDisplayName.isNullOrBlank()) {
                        buildAnnotatedString {
                            append(
                                stringResource(
                                    R.string.unmerge_dialog_body_named,
                                    primaryDisplayName,
                                )
                            )
                        }
                    } else {
                        buildAnnotatedString {
                            append(stringResource(R.string.unmerge_dialog_body_unnamed))
                        }
                    },
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )

                Spacer(Modifier.height(16.dp))

                // The chip list and the overflow count both use the same cap. For example, with
                // totalSelectedCount 7 there are 4 chips and overflow 7 - 4 = 3, so a "+3" chip
                // follows. With totalSelectedCount 3, overflow is -1, which coerceAtLeast clamps
                // to 0, so no overflow chip is drawn. The overflow is computed from
                // totalSelectedCount, not from selectedFaces.size.
                AvatarChipRow(
                    faces = selectedFaces.take(MAX_VISIBLE_CHIPS),
                    overflowCount = (totalSelectedCount - MAX_VISIBLE_CHIPS).coerceAtLeast(0),
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.textButtonColors(
                    containerColor = destructiveColor,
                    contentColor = Color.White,
                ),
                content = unmergeConfirmButtonContent,
            )
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                shape = RoundedCornerShape(20.dp),
                content = unmergeCancelButtonContent,
            )
        },
    )
}

/**
 * Horizontal chip row of 40dp circular avatars. Each chip shows the
 * person's thumbnail via [GlideImageLoader], or a person icon when there
 * is no thumbnail. Renders the "+N" overflow chip at the tail when
 * [overflowCount] is positive.
 */
@Composable
private fun AvatarChipRow(
    faces: List<Person>,
    overflowCount: Int,
    modifier: Modifier = Modifier,
) {
    // These chip colors are chosen by the system dark-mode setting in the same way as the dialog's
    // destructive colors. They do not come from the theme's color scheme.
    val isDark = isSystemInDarkTheme()
    val accentColor = if (isDark) Color(0xFF8B7FE8) else Color(0xFF528CDA)
    val chipBg = if (isDark) Color(0xFF3D3D3D) else Color(0xFFE5E7EB)
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier,
    ) {
        // Each face gets one 40dp circular chip, in list order. This row does not cap the count
        // itself and relies on the caller's take().
        faces.forEach { person ->
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(chipBg),
                contentAlignment = Alignment.Center,
            ) {
                val thumbnailUrl = person.thumbnailUrl
                // A face with a null thumbnailUrl shows a generic person icon on the gray chip
                // instead of an image. Only this fallback icon sets displayName as its content
                // description. The image is clipped to the same circle as its chip so the crop
                // fills the chip exactly.
                if (thumbnailUrl != null) {
                    GlideImageLoader(
                        imageUrl = thumbnailUrl,
                        modifier = Modifier
                            .size(40.dp)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Icon(
                        imageVector = Icons.Default.Person,
                        contentDescription = person.displayName,
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        // Zero or a negative count draws nothing, so callers that pass the clamped value never get
        // a "+0" chip.
        if (overflowCount > 0) {
            // The overflow chip's background is the accent color at 15% alpha, and its label uses
            // the full-strength accent, so the badge reads as a tint of its own text color.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(accentColor.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center,
            ) {
                // The count is formatted with toLocaleString before it is inserted into the string
                // resource, the same way the title formats totalSelectedCount.
                Text(
                    text = stringResource(
                        R.string.unmerge_dialog_chip_overflow,
                        overflowCount.toLocaleString(),
                    ),
                    style = MaterialTheme.typography.labelMedium,
                    color = accentColor,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/**
 * This one constant sets both how many avatar chips appear and where the "+N" count starts.
 * Changing it moves both together.
 */
private const val MAX_VISIBLE_CHIPS = 4
