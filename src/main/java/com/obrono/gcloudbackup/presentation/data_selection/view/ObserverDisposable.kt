/*
 * Serves as the cleanup result of a DisposableEffect, detaching the lifecycle observer from its
 * owner's lifecycle when the effect is disposed.
 */
package com.obrono.gcloudbackup.presentation.data_selection.view

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {

    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
