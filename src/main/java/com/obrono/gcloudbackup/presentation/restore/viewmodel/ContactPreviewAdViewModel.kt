/*
 * Hilt injects an InterstitialAdUtil here and exposes it publicly, so the screen holding this view
 * model can reach it.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import androidx.lifecycle.ViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ContactPreviewAdViewModel @Inject constructor(
    val interstitialAdUtil: InterstitialAdUtil
) : ViewModel()
