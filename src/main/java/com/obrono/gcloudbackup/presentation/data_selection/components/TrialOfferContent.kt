package com.obrono.gcloudbackup.presentation.data_selection.components

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.background
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Body of the trial offer drawer: what the trial gives, the price after it, and the two choices.
 * Each choice first hides the drawer (onDismiss(false)) and acts after the 300 ms slide-out.
 */
@Composable
internal fun TrialOfferContent(
    colorScheme: ColorScheme,
    trialCapacity: String,
    trialDescription: String,
    priceAfterTrial: String,
    periodText: String,
    view: View,
    scope: CoroutineScope,
    onStartTrial: () -> Unit,
    onContinueFree: () -> Unit,
    onDismiss: (Boolean) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Drag handle
        Box(
            modifier = Modifier
                .width(40.dp)
                .height(4.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(colorScheme.onSurfaceVariant.copy(alpha = 0.4f))
        )
        Text(
            text = stringResource(R.string.trial_offer_title, trialCapacity),
            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
            color = colorScheme.onSurface,
            textAlign = TextAlign.Center
        )
        Text(
            text = trialDescription,
            style = MaterialTheme.typography.bodyLarge,
            color = colorScheme.primary,
            textAlign = TextAlign.Center
        )
        Text(
            text = stringResource(R.string.trial_offer_price_after, priceAfterTrial, periodText),
            style = MaterialTheme.typography.bodyMedium,
            color = colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        Button(
            onClick = {
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                scope.launch {
                    onDismiss(false)
                    delay(300L)
                    onStartTrial()
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = colorScheme.primary,
                contentColor = colorScheme.onPrimary
            )
        ) {
            Text(
                text = stringResource(R.string.trial_offer_button_start),
                fontWeight = FontWeight.SemiBold
            )
        }
        TextButton(
            onClick = {
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                scope.launch {
                    onDismiss(false)
                    delay(300L)
                    onContinueFree()
                }
            }
        ) {
            Text(
                text = stringResource(R.string.trial_offer_button_continue_free),
                color = colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge
                    .copy(fontWeight = FontWeight.Medium, textDecoration = TextDecoration.Underline)
            )
        }
    }
}
