package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.runtime.DisposableEffectResult

/**
 * Leaves multi-select mode when the effect is disposed.
 */
class DisposeOnMultiSelectModeChanged(
    private val onMultiSelectModeChanged: (Boolean) -> Unit,
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        onMultiSelectModeChanged(false)
    }
}
