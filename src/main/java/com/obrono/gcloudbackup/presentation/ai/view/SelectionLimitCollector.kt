/*
 * Handles a Unit flow by showing a short selection-limit toast for each emitted event, using the
 * Context passed in.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import android.content.Context
import android.widget.Toast
import com.obrono.gcloudbackup.R
import kotlinx.coroutines.flow.FlowCollector

internal class SelectionLimitCollector(
    private val context: Context
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        Toast.makeText(
            context,
            context.getString(R.string.selection_limit_reached),
            Toast.LENGTH_SHORT
        ).show()

    }
}
