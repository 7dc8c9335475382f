/*
 * A flow collector that shows a short toast with the max-selection message each time a Unit is
 * emitted to it.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import android.content.Context
import android.widget.Toast

import com.obrono.gcloudbackup.R

import kotlinx.coroutines.flow.FlowCollector

// ── Shows a toast when the selection limit is reached ──
internal class MaxSelectionToastCollector<T>(
    private val context: Context
) : FlowCollector<Unit> {
    /**
     * The emitted value carries no data, so each emission on its own shows one new toast.
     */
    override suspend fun emit(value: Unit) {
        Toast.makeText(
            context,
            context.getString(R.string.max_selection_reached),
            Toast.LENGTH_SHORT
        ).show()
    }
}
