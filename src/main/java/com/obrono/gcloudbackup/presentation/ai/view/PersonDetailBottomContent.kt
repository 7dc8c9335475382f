/*
 * Draws the bottom area of the person detail screen: an optional banner ad band, then the
 * multi-select action bar. Actions tapped in the bar arrive as strings and are routed to the view
 * model, or to the share sheet flag owned by the caller. The state holders are read during
 * composition, so changes to them recompose this content.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import android.app.Activity
import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.presentation.ai.components.PersonDetailBottomBar
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PersonDetailViewModel
import com.obrono.gcloudbackup.presentation.components.BannerAdComposable

import timber.log.Timber

/**
 * Takes State holders, not plain values, and reads them inside the body; showShareOptionsSheet is
 * mutable because the share action writes it.
 */
@Composable
fun PersonDetailBottomContent(
    viewModel: PersonDetailViewModel,
    context: Context,
    shouldShowAds: State<Boolean>,
    isMultiSelectMode: State<Boolean>,
    selectedItemIds: State<Set<Long>>,
    showShareOptionsSheet: MutableState<Boolean>
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // When ads are off, the whole band is skipped and the bottom bar sits directly at the top
        // of the column.
        if (shouldShowAds.value) {
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth(),
                thickness = 1.dp,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
            )

            // The banner is framed by a divider above, 4dp of vertical padding, a 30dp spacer and
            // a second divider.
            BannerAdComposable(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 4.dp)
            )

            Spacer(modifier = Modifier.height(30.dp))

            HorizontalDivider(
                modifier = Modifier.fillMaxWidth(),
                thickness = 1.dp,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
            )
        }

        // Keyed on viewModel and context, so recompositions reuse the same lambda until either
        // changes; any action string not listed falls through the when with no effect.
        val onAction: (String) -> Unit = remember(viewModel, context) {
            { action: String ->
                when (action) {
                    "more" -> viewModel.showMoreOptions()
                    "add_to_album" -> {
                        viewModel.addSelectedPhotosToAlbum()
                    }
                    "share" -> {
                        // The sheet opens only if the view model reports at least one selected
                        // file; an empty selection only logs a warning.
                        val selectedFiles = viewModel.getSelectedFiles()
                        if (selectedFiles.isNotEmpty()) {
                            Timber.d("Showing share options for ${selectedFiles.size} files")
                            // Setting the caller's flag is the only effect here; the sheet itself
                            // is shown wherever that state is observed.
                            showShareOptionsSheet.value = true
                        } else {
                            Timber.w("Share clicked but no files selected")
                        }
                    }
                    "download" -> {
                        // Download starts once the interstitial ad has been handled; the next ad is preloaded
                        viewModel.interstitialAdUtil.showInterstitialAd(context as Activity) {
                            viewModel.interstitialAdUtil.loadInterstitialAd(context)
                            viewModel.downloadSelectedPhotos()
                        }
                    }
                }
            }
        }
        // The bar's visibility follows multi-select mode, and the count is the size of the
        // selected id set, e.g. ids {4, 9, 12} give 3.
        PersonDetailBottomBar(
            visible = isMultiSelectMode.value,
            selectedCount = selectedItemIds.value.size,
            onMultiSelectAction = onAction
        )
    }
}
