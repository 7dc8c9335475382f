package com.obrono.gcloudbackup.presentation.restore.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.core.content.ContextCompat
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewViewModel
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagePreviewViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import timber.log.Timber

/**
 * Restore of a contacts preview: with both contacts permissions held, the restore starts (after
 * the interstitial, or at once when none is ready); otherwise both are requested.
 */
internal fun onRestoreClick(
    context: Context,
    contactsPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    interstitialAdUtil: InterstitialAdUtil,
    viewModel: ContactPreviewViewModel,
    fileId: Long
) {
    val granted = listOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS).all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
    if (granted) {
        interstitialAdUtil.showInterstitialAd(
            context as Activity,
            onAdShown = { Timber.d("Interstitial ad shown before contacts restore") },
            // Runs after the ad closes, and at once when no ad is ready or ads are off.
            onAdDismissed = {
                interstitialAdUtil.loadInterstitialAd(context)
                viewModel.startRestoreWithDialog(fileId)
            }
        )
    } else {
        contactsPermissionLauncher.launch(arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS))
    }
}

/**
 * Restore of a messages preview: needs READ_SMS; after the interstitial (or at once when none is
 * ready) the default-SMS-app check runs and the restore starts.
 */
internal fun onRestoreClick(
    viewModel: MessagePreviewViewModel,
    context: Context,
    smsPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    interstitialAdUtil: InterstitialAdUtil,
    fileId: Long
) {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
        interstitialAdUtil.showInterstitialAd(
            context as Activity,
            onAdShown = { Timber.d("Interstitial ad shown before messages restore of file $fileId") },
            // Runs after the ad closes, and at once when no ad is ready or ads are off. Writing
            // messages also needs the default SMS app role, which the view model checks (and asks
            // for) before the restore starts.
            onAdDismissed = {
                interstitialAdUtil.loadInterstitialAd(context)
                viewModel.setRestoreRequested(true)
                viewModel.onPermissionResult(true)
            }
        )
    } else {
        smsPermissionLauncher.launch(arrayOf(Manifest.permission.READ_SMS))
    }
}
