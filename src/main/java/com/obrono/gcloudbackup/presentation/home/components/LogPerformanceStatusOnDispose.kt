/*
 * Ties HomeTabViewModel performance-status logging to the end of a Compose disposable effect.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.DisposableEffectResult
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel

/**
 * Logs the view model's performance status on dispose.
 */
class LogPerformanceStatusOnDispose(
    private val viewModel: HomeTabViewModel
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect's keys change or the effect leaves composition.
     */
    override fun dispose() {
        viewModel.logPerformanceStatus()
    }
}
