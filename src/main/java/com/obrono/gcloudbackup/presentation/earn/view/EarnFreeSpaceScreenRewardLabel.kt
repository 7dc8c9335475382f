/*
 * Renders a reward string as small bold text in the theme's primary color, padded 8 dp
 * horizontally and 4 dp vertically.
 */
package com.obrono.gcloudbackup.presentation.earn.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * As a ColumnScope extension it can only be called inside a Column's content, though the body
 * never uses the receiver.
 */
@Composable
fun ColumnScope.RewardLabel(reward: String) {
    Text(
        text = reward,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}
