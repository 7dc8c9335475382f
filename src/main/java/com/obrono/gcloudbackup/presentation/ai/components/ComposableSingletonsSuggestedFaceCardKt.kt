/*
 * Defines one shared composable row body with a close icon, a 6 dp gap and then a localized label.
 * Because it is a top-level value, the lambda is created once and reused by every caller.
 */
@file:Suppress("unused", "RedundantVisibilityModifier")

package com.obrono.gcloudbackup.presentation.ai.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

internal val notSameFaceButtonContent: @Composable() (RowScope.() -> Unit) = @Composable() {
    // The icon has no content description, so screen readers announce only the text label that
    // follows.
    Icon(imageVector = Icons.Default.Close, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(modifier = Modifier.width(6.dp))
    Text(text = stringResource(R.string.suggested_faces_not_same), style = MaterialTheme.typography.labelMedium)
}
