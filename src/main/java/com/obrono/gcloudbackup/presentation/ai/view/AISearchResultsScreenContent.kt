/*
 * Draws the lower part of the AI search results screen: an optional banner ad framed by two
 * dividers, followed by the bottom bar. The class keeps its dependencies and state holders as
 * constructor fields, so callers create it once and then call it like a composable with no
 * arguments. Because invoke reads the State values, the Column recomposes when the ad flag, the
 * multi-select mode or the selected count changes. The bar's action is built by bottomBarAction
 * and cached with remember, while the sheet and notification holders are passed as holder objects,
 * not as their current values.
 */
package com.obrono.gcloudbackup.presentation.ai.view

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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.presentation.ai.components.AISearchResultsBottomBar
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AISearchResultsViewModel
import com.obrono.gcloudbackup.presentation.components.BannerAdComposable
import kotlinx.coroutines.CoroutineScope

/**
 * The State parameters are read inside invoke rather than at construction, so each recomposition
 * sees their current values.
 */
internal class AISearchResultsScreenContent(
    private val haptic: HapticFeedback,
    private val viewModel: AISearchResultsViewModel,
    private val onNavigateToAddAlbum: (List<Long>) -> Unit,
    private val context: Context,
    private val scope: CoroutineScope,
    private val shouldShowAds: State<Boolean>,
    private val isMultiSelectMode: State<Boolean>,
    private val selectedCount: State<Int>,
    private val showShareOptionsBottomSheet: MutableState<Boolean>,
    private val notificationMessage: MutableState<String>,
    private val notificationIcon: MutableState<ImageVector?>,
    private val showMoreOptionsBottomSheet: MutableState<Boolean>
) {
    /**
     * As an operator function, an instance can be called directly, as content(), from a parent
     * composable.
     */
    @Composable
    operator fun invoke(){
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Everything in this branch depends on one flag, so when ads are off the dividers, ad
            // and spacer all disappear and the bottom bar sits at the top of the Column.
            if (shouldShowAds.value) {
                // Both dividers use onSurface at 12% alpha, which gives a faint separator that
                // follows the theme in light and dark modes.
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
                )

                BannerAdComposable(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 0.dp, vertical = 4.dp)
                )

                // This 30 dp gap plus the ad's 4 dp vertical padding separates the ad from the
                // lower divider.
                Spacer(modifier = Modifier.height(30.dp))

                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
                )
            }

            // Bottom bar
            AISearchResultsBottomBar(
                isMultiSelectMode.value,
                selectedCount.value,
                remember(haptic, viewModel, onNavigateToAddAlbum, context, scope) {
                    // The remember keys are the five plain dependencies, so the action is rebuilt
                    // only when one of them changes; the MutableState holders are not keys because
                    // the same holder objects are kept for the life of this instance.
                    bottomBarAction(
                        haptic = haptic,
                        viewModel = viewModel,
                        onNavigateToAddAlbum = onNavigateToAddAlbum,
                        context = context,
                        showShareOptionsBottomSheet = showShareOptionsBottomSheet,
                        scope = scope,
                        notificationMessage = notificationMessage,
                        notificationIcon = notificationIcon,
                        showMoreOptionsBottomSheet = showMoreOptionsBottomSheet
                    )
                }
            )
        }
    }

}
