package com.obrono.gcloudbackup.presentation.ai.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.presentation.components.BannerAdComposable

/**
 * Bottom bar of the AI search results: the banner ad when ads are shown, then the selection
 * actions ("share", "add_to_album", "download", "more") while in multi-select mode.
 */
@Composable
fun AISearchResultsBottomBar(
    isMultiSelectMode: Boolean,
    selectedCount: Int,
    onAction: (String) -> Unit,
    shouldShowAds: Boolean = false,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier) {
        if (shouldShowAds) {
            BannerAdComposable(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
            )
        }
        PersonDetailBottomBar(
            visible = isMultiSelectMode,
            selectedCount = selectedCount,
            onMultiSelectAction = onAction
        )
    }
}
