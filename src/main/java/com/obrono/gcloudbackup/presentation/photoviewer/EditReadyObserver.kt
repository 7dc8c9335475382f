/*
 * Collects the view model's edit-ready events, passing each one to an EditReadyCollector while
 * observe stays suspended.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import android.content.Context

internal class EditReadyObserver(
    private val viewModel: PhotoViewerViewModel,
    private val context: Context
) {
    suspend fun observe() {
        viewModel.editReady.collect(EditReadyCollector(context))
    }
}
