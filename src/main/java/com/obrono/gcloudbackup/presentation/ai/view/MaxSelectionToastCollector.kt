/*
 * Each time the collected flow emits, this shows a short toast with the album selection limit of
 * 200, formatted by LocaleFormatterUtil, and uses the shared toast state so a new toast replaces
 * the one still visible.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.util.LocaleFormatterUtil

import kotlinx.coroutines.flow.FlowCollector

internal class MaxSelectionToastCollector(
    private val context: Context,
    private val currentToast: MutableState<Toast?>
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        // The previous toast is cancelled first so that rapid emissions replace it rather than
        // queueing toasts one after another.
        currentToast.value?.cancel()
        Toast.makeText(
            context,
            context.getString(
                R.string.toast_max_selection_album,
                LocaleFormatterUtil.formatNumber(200)
            ),
            Toast.LENGTH_SHORT
        ).also {
            it.show()
            // The toast is stored so the next emission can cancel it.
            currentToast.value = it
        }
    }
}
