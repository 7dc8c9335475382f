/*
 * Removes the given observer from the owner's lifecycle when the composition effect that returned
 * this result is disposed.
 */
package com.obrono.gcloudbackup.presentation.store.view

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class OnDisposeObserverRemover(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {

    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
