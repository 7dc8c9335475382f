/*
 * Shows the multi-select action bar while multi-select mode is on and a full-width bottom banner
 * when it is off. The action bar slides and fades in from below, and it slides and fades back out.
 * Every state and dependency this class holds, except the mode flag, is handed unchanged to
 * SharedLinkByTokenScreenContent. That class handles the download flow. Both classes are used by
 * constructing them and then calling them like a composable function.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import android.app.Activity
import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.obrono.gcloudbackup.application.AdMobManager
import com.obrono.gcloudbackup.presentation.components.StyledBottomBanner
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel
import com.obrono.gcloudbackup.util.ColdStorageSelectionAnalysis
import kotlinx.coroutines.CoroutineScope

/**
 * Stores references to State objects rather than their values, so reads made inside invoke() track
 * recomposition.
 */
internal class SharedLinkByTokenScreenColumnContent(
    private val isMultiSelectMode: State<Boolean>,
    private val viewModel: SharedFilesViewModel,
    private val isCurrentUserOwner: State<Boolean>,
    private val hapticFeedback: HapticFeedback,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val adMobManager: AdMobManager?,
    private val shouldShowAds: State<Boolean>,
    private val activity: Activity?,
    private val selectedPhotoIds: State<Set<Long>>,
    private val coldStorageAnalysis: MutableState<ColdStorageSelectionAnalysis?>,
    private val showColdStorageDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Column {
            // The lambda `{ it }` returns the full height, so the bar enters from one full height
            // below its final position and exits the same way.
            AnimatedVisibility(
                visible = isMultiSelectMode.value,
                enter = slideInVertically { it } + fadeIn(),
                exit = slideOutVertically { it } + fadeOut()
            ) {
                // A new instance is built and invoked on each recomposition. The mode flag is not
                // passed on, because visibility is decided here.
                SharedLinkByTokenScreenContent(
                    viewModel, isCurrentUserOwner, hapticFeedback, coroutineScope, context,
                    adMobManager, shouldShowAds, activity, selectedPhotoIds,
                    coldStorageAnalysis, showColdStorageDialog
                )()
            }

            // The banner appears as soon as the mode turns off, while AnimatedVisibility may still
            // be playing the bar's exit animation.
            if (!isMultiSelectMode.value) {
                StyledBottomBanner(
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
