/*
 * Picks the confirm-button text for a cold-storage selection. It shows the plain OK label when the
 * analysis reports every selected file as restricted, and the continue-with-available label
 * otherwise.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.util.ColdStorageSelectionAnalysis

@Composable
internal fun RowScope.ColdStorageSelectionLabel(
    analysis: ColdStorageSelectionAnalysis
) {
    Text(
        if (analysis.allRestricted) {
            // Every selected file is restricted
            stringResource(R.string.ok)
        } else {
            stringResource(R.string.continue_with_available)
        }
    )
}
