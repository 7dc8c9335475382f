/*
 * Defines two shared row bodies for the confirm and cancel labels, each a single localized text
 * with 8 dp horizontal padding.
 */
@file:Suppress("unused", "RedundantVisibilityModifier")

package com.obrono.gcloudbackup.presentation.ai.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

/**
 * The padding adds 8 dp on each side of the text, so the content is 16 dp wider than the label
 * alone.
 */
internal val unmergeConfirmButtonContent: @Composable() (RowScope.() -> Unit) = @Composable() {
    Text(text = stringResource(R.string.unmerge_dialog_confirm), modifier = Modifier.padding(horizontal = 8.dp))
}

internal val unmergeCancelButtonContent: @Composable() (RowScope.() -> Unit) = @Composable() {
    Text(text = stringResource(R.string.unmerge_dialog_cancel), modifier = Modifier.padding(horizontal = 8.dp))
}
