package com.obrono.gcloudbackup.presentation.splash.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.presentation.icons.getNewGcloudLogo2
import com.obrono.gcloudbackup.presentation.splash.viewmodel.SplashAdViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/** The longest wait for an app open ad to load. */
private const val AD_LOAD_TIMEOUT_MS = 3000L

private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/**
 * Shown to returning users before Home: loads an app open ad and shows it when one is available;
 * onDismiss continues once the ad is closed, or at once when there is none.
 */
@Composable
fun AdGateScreen(
    onDismiss: () -> Unit,
    viewModel: SplashAdViewModel = hiltViewModel()
) {
    val activity = LocalContext.current.findActivity()
    val dismissed = remember { mutableStateOf(false) }
    val dismissOnce = {
        if (!dismissed.value) {
            dismissed.value = true
            onDismiss()
        }
    }
    LaunchedEffect(Unit) {
        if (activity == null) {
            dismissOnce()
            return@LaunchedEffect
        }
        viewModel.loadAppOpenAd(activity)
        withTimeoutOrNull(AD_LOAD_TIMEOUT_MS) {
            viewModel.adState.first { it.isLoaded || it.error != null }
        }
        val shown = viewModel.showAppOpenAdIfAvailable(activity) { dismissOnce() }
        if (!shown) dismissOnce()
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center
    ) {
        Icon(getNewGcloudLogo2(), contentDescription = null, tint = Color.Unspecified, modifier = Modifier.size(96.dp))
    }
}
