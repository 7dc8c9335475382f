package com.obrono.gcloudbackup.presentation.restore.viewmodel

import androidx.lifecycle.ViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import javax.inject.Inject

/**
 * The message preview screen's ad holder: it only exposes the injected InterstitialAdUtil.
 */
class MessagePreviewAdViewModel @Inject constructor(
    val interstitialAdUtil: InterstitialAdUtil
) : ViewModel()
