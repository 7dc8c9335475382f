/*
 * Builds the full-width save button and, on each click, decides whether the save runs at once,
 * runs after an interstitial ad, or is replaced by a trial offer. The click handler reads the
 * latest UI state through the State holder when the click happens, not during composition, so it
 * sees the current plan and capacity flags. A free-plan user who is over capacity and has a trial
 * available gets the trial drawer, and nothing is saved. Otherwise, outside the auth flow and with
 * an activity at hand, the ad view model is asked to show an ad, and the save is tied to its
 * dismissal or runs at once if no ad is shown.
 */
package com.obrono.gcloudbackup.presentation.data_selection.view

import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionAdState
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionAdViewModel
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionUiState
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper
import timber.log.Timber

/**
 * All dependencies are captured when the object is built, and activity may be null, in which case
 * the ad step is skipped and the save runs directly.
 */
internal class SaveButtonContent(
    private val view: View,
    private val context: Context,
    private val uiState: State<DataSelectionUiState>,
    private val viewModel: DataSelectionViewModel,
    private val showBack: Boolean,
    private val activity: ComponentActivity?,
    private val adState: State<DataSelectionAdState>,
    private val adViewModel: DataSelectionAdViewModel,
    private val scope: ColumnScope
) {

    @Composable
    operator fun invoke() {
        val colors: ButtonColors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary
        )
        val modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .height(56.dp)
        // onClick is a lambda, so onSaveClick runs when the button is clicked, not during
        // composition.
        Button(
            onClick = {
                onSaveClick(
                    view = view,
                    context = context,
                    viewModel = viewModel,
                    showBack = showBack,
                    activity = activity,
                    scope = scope,
                    uiState = uiState,
                    adViewModel = adViewModel,
                    adState = adState
                )
            },
            modifier = modifier,
            shape = RoundedCornerShape(16.dp),
            colors = colors
        ) {
            SaveButtonLabel()
        }
    }

    private fun onSaveClick(
        view: View,
        context: Context,
        viewModel: DataSelectionViewModel,
        showBack: Boolean,
        activity: ComponentActivity?,
        scope: ColumnScope,
        uiState: State<DataSelectionUiState>,
        adViewModel: DataSelectionAdViewModel,
        adState: State<DataSelectionAdState>
    ) {
        // Haptic feedback and the analytics event fire on every click before any branch, so a
        // click that only opens the trial drawer is still logged.
        view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
        AnalyticsHelper.logButtonClick(
            context = context,
            buttonId = "Screen Data Selection - action - Save Data Selection"
        )
        Timber.d("DataSelection: Save button clicked - isFreePlan: ${uiState.value.isFreePlan}, hasExceededCapacity: ${uiState.value.hasExceededCapacity}, trialOfferAvailable: ${uiState.value.trialOfferAvailable}")
        // All three flags must be true for the drawer to open. For example, a free plan over
        // capacity with no trial available falls through to the normal save.
        if (uiState.value.isFreePlan && uiState.value.hasExceededCapacity && uiState.value.trialOfferAvailable) {
            Timber.d("DataSelection: Save button - showing trial drawer (exceeded capacity)")
            viewModel.showTrialDrawerIfNeeded(isExplicitTrigger = true)
            // Returning here means neither the ad nor saveSelections runs for this click.
            return
        }
        Timber.d("DataSelection: Save button - NOT showing trial drawer, proceeding with normal save flow")
        // showBack is false in the auth flow, where no ad is shown
        if (showBack) {
            if (activity != null) {
                Timber.d("DataSelection: Attempting to show interstitial ad on save (not from auth)")
                Timber.d("DataSelection: Ad state before show - isLoaded: ${adState.value.isLoaded}, isLoading: ${adState.value.isLoading}")
                // The save inside onAdDismissed is deferred until the ad closes, so it follows the
                // ad instead of running while the ad is on screen.
                val adShown = adViewModel.showInterstitialAdOnClose(
                    activity = activity,
                    onAdDismissed = {
                        Timber.d("DataSelection: Ad dismissed after save, calling saveSelections")
                        viewModel.saveSelections()
                    }
                )
                Timber.d("DataSelection: Ad show result: $adShown")
                // When the ad view model reports that the ad was not shown, the save runs here
                // instead of waiting on the dismissal callback.
                if (!adShown) {
                    Timber.d("DataSelection: Ad not shown, saving immediately")
                    viewModel.saveSelections()
                }
            } else {
                // Without an activity no interstitial can be presented, so the save goes ahead
                // directly.
                Timber.d("DataSelection: No activity available, saving immediately")
                viewModel.saveSelections()
            }
        } else {
            Timber.d("DataSelection: Skipping ad show because isFromAuth = true (auth flow)")
            viewModel.saveSelections()
        }
    }
}
