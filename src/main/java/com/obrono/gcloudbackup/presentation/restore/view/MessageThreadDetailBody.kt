package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.presentation.components.StyledBottomBanner
import com.obrono.gcloudbackup.presentation.restore.model.MessageThread
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagePreviewViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import kotlin.jvm.functions.Function2

/**
 * Restore button with an optional ad banner below it. restoreInitiatedFromThisScreen is shared
 * with the caller and handed to checkAndRestore unchanged.
 */
private class MessageThreadDetailBody(
        private val context: Context,
        private val interstitialAdUtil: InterstitialAdUtil,
        private val viewModel: MessagePreviewViewModel,
        private val thread: MessageThread,
        private val smsPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
        private val smsPermission: String,
        private val restoreInitiatedFromThisScreen: MutableState<Boolean>,
) : Function2<Composer?, Int, Unit> {

    override operator fun invoke(`$composer`: Composer?, `$changed`: Int) {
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
                // making the row 88dp in total. Each tap goes through checkAndRestore, which gets
                // the permission and ad dependencies.
                Button(
                    onClick = {
                        checkAndRestore(
                            context = context,
                            smsPermission = smsPermission,
                            interstitialAdUtil = interstitialAdUtil,
                            viewModel = viewModel,
                            smsPermissionLauncher = smsPermissionLauncher,
                            restoreInitiatedFromThisScreen = restoreInitiatedFromThisScreen,
                            thread = thread,
                        )
                    },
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
