/*
 * Flow collector that turns a stream of page indices into a swipe count. It keeps the last seen
 * page in a shared int ref.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

// Counts page changes, ignoring repeated emissions of the same page.
private class PageSwipeCounter<T>(
    private val lastPage: Ref.IntRef,
    private val swipeCount: MutableState<Int>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // If lastPage holds 0, emissions 0, 1, 1, 2 add two to the count.
        if (value != lastPage.element) {
            swipeCount.value += 1
            lastPage.element = value
        }
    }
}
