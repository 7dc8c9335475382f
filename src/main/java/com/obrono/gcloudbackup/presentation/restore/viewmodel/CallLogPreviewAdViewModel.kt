/*
 * Hilt-injected view model that only exposes an InterstitialAdUtil and adds no state or behaviour.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import androidx.lifecycle.ViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class CallLogPreviewAdViewModel @Inject constructor(
    val interstitialAdUtil: InterstitialAdUtil,
) : ViewModel()
