/*
 * Holds an injected InterstitialAdUtil as a public property of a ViewModel, which adds no logic of
 * its own.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import androidx.lifecycle.ViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import javax.inject.Inject

class MessageThreadDetailAdViewModel @Inject constructor(
    val interstitialAdUtil: InterstitialAdUtil
) : ViewModel()
