package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.obrono.gcloudbackup.R
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.presentation.components.StyledBottomBanner

/**
 * Restore button with an optional ad banner below it. The screen's restore check (permission,
 * default SMS app, interstitial) runs on each tap.
 */
internal class MessageThreadDetailBody(
        private val onRestoreClick: () -> Unit,
) : @Composable () -> Unit {

    @Composable

    override operator fun invoke() {
        // Collected with lifecycle awareness, so the flag is only read while the screen is at
        // least STARTED. When it flips, the layout switches between the padded form and the banner
        // form.
        val adsState = AdsConfig.shouldShowAdsFlow.collectAsStateWithLifecycle()
        val shouldShowAds = adsState.value

        // The banner sits below the button when ads are shown, so only pad for the navigation bar otherwise
        val modifier = Modifier.fillMaxWidth().then(
            if (!shouldShowAds) Modifier.navigationBarsPadding() else Modifier
        )

        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A background-colored surface with no shadow keeps the button area flush with the
            // screen instead of a raised bar.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.background,
                shadowElevation = 0.dp
            ) {
                // Padding comes before height, so the button is 56dp tall inside a 16dp margin,
                // making the row 88dp in total.
                Button(
                    onClick = onRestoreClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                        .height(56.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors =  ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                    ),
                    content = { MessageThreadRestoreButtonContent() },
                )
            }
            // The banner is the last child, so it sits under the button. Without it, the column
            // carries the navigation bar padding instead.
            if (shouldShowAds) {
                StyledBottomBanner(Modifier.fillMaxWidth())
            }
        }
    }
}

/** Bottom bar of a thread: its restore button (and the ad banner). */
@Composable
internal fun MessageThreadDetailBottomBar(onRestoreClick: () -> Unit) {
    val body = remember(onRestoreClick) { MessageThreadDetailBody(onRestoreClick) }
    body()
}

@Composable
internal fun MessageThreadRestoreButtonContent() {
    Text(
        text = stringResource(R.string.message_thread_restore_button),
        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold)
    )
}
