package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

// The first emission is the initial page; every later one hides the controls.
private class InitialLoadSkipper<T>(
    private val isInitialLoad: Ref.BooleanRef,
    private val showControlsState: MutableState<Boolean>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Only the first emission clears the flag, so the opening page never hides the controls,
        // while any later emission does, even a repeat.
        if (isInitialLoad.element) {
            isInitialLoad.element = false
        } else {
            showControlsState.value = false
        }
    }
}
