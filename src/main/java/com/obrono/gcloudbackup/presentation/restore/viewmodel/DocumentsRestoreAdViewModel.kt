/*
 * Hilt-built ViewModel that only holds the injected InterstitialAdUtil, so a screen keeps one ad
 * helper for this ViewModel's lifetime.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import androidx.lifecycle.ViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class DocumentsRestoreAdViewModel @Inject constructor(
    val interstitialAdUtil: InterstitialAdUtil
) : ViewModel()
