package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.DisposableEffectResult
import com.obrono.gcloudbackup.application.AdMobManager

/**
 * Clears the ad manager's video control callbacks on dispose, if a manager is present.
 */
class ClearVideoControlCallbacksOnDispose(
    private val adMobManager: AdMobManager?
) : DisposableEffectResult {
    override fun dispose() {
        // A null manager makes dispose a no-op, so callers may pass null.
        adMobManager?.clearVideoControlCallbacks()
    }
}
