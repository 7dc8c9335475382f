/*
 * Supplies a DisposableEffectResult whose dispose does nothing, for effects that need no cleanup.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.DisposableEffectResult

/**
 * Empty disposable effect result.
 */
class EmptyDisposableEffectResult : DisposableEffectResult {
    override fun dispose() {}
}
