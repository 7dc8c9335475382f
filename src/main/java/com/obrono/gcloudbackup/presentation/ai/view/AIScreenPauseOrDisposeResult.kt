/*
 * Supplies the result object that a resume/pause lifecycle effect returns, keeping the effect
 * scope it was created with for its pause-or-dispose callback.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

class AIScreenPauseOrDisposeResult(private val scope: LifecycleResumePauseEffectScope) :
    LifecyclePauseOrDisposeEffectResult {

    // Nothing to clean up on pause or dispose.
    override fun runPauseOrOnDisposeEffect() {
        val owner = scope as LifecycleOwner
    }
}
