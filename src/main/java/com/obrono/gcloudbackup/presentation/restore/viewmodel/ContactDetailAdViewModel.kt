/*
 * Hilt builds this view model and injects an InterstitialAdUtil, which it exposes publicly for the
 * screen that uses it.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import androidx.lifecycle.ViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ContactDetailAdViewModel @Inject constructor(
    val interstitialAdUtil: InterstitialAdUtil
) : ViewModel()
