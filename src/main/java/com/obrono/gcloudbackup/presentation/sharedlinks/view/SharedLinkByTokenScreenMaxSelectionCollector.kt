/*
 * Collects Unit events and shows a short toast with the max-selection message for each one, using
 * the given context to build and display it.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import android.content.Context
import android.widget.Toast

import com.obrono.gcloudbackup.R

import kotlinx.coroutines.flow.FlowCollector

private class SharedLinkByTokenScreenMaxSelectionCollector(
    private val context: Context,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        Toast.makeText(context, context.getString(R.string.max_selection_reached), Toast.LENGTH_SHORT).show()
    }
}
