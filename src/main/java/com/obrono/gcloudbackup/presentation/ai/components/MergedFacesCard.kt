/*
 * Renders a rounded card that shows how many faces have been merged, with a Manage button whose
 * click is passed straight to the caller's onManageClick. It holds no state of its own: the caller
 * supplies the count and decides what Manage does. One accent palette is chosen from the system
 * dark-mode setting and shared by the card surface, the icon circle and the button. The row places
 * a fixed-size icon, then a text column that fills the free width, then the button at the end.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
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
import com.obrono.gcloudbackup.util.toLocaleString

/**
 * Card showing merged faces info with a Manage button.
 */
@Composable
fun MergedFacesCard(
    mergedCount: Int,
    onManageClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The palette follows the system dark-mode setting read here, so it is picked again on
    // recomposition when that setting changes.
    val isDark = isSystemInDarkTheme()
    val accentColor = if (isDark) Color(0xFF8B7FE8) else Color(0xFF528CDA)
    // In light mode the surface and icon backgrounds are the accent at 8% and 15% alpha, so they
    // tint what lies behind; in dark mode they use fixed darker colors at partial alpha.
    val surfaceColor = if (isDark) Color(0xFF1E1B4B).copy(alpha = 0.4f) else accentColor.copy(alpha = 0.08f)
    val iconBgColor = if (isDark) Color(0xFF312E81).copy(alpha = 0.6f) else accentColor.copy(alpha = 0.15f)

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = surfaceColor
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Clip comes before background so the fill is drawn inside the 40dp circle rather than
            // as a square.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(iconBgColor),
                contentAlignment = Alignment.Center
            ) {
                // The icon is decorative, so its content description is null and the title text
                // carries the meaning.
                Icon(
                    imageVector = Icons.Default.GroupAdd,
                    contentDescription = null,
                    tint = accentColor,
                    modifier = Modifier.size(20.dp)
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives this column the width left after the icon, spacer and button, so
            // long text wraps instead of pushing the button out.
            Column(modifier = Modifier.weight(1f)) {
                // The count goes through toLocaleString and is passed as a format argument, so the
                // title resource must accept one argument.
                Text(
                    text = stringResource(R.string.merged_faces_card_title, mergedCount.toLocaleString()),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = stringResource(R.string.merged_faces_card_subtitle),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // Only the container color is overridden; other button colors keep their defaults.
            Button(
                onClick = onManageClick,
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = accentColor
                ),
                contentPadding = ButtonDefaults.ContentPadding
            ) {
                Text(
                    text = stringResource(R.string.merged_faces_card_manage),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
