/*
 * Collects the view model's share intents, starting each one through a ShareIntentCollector while
 * observe stays suspended.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import android.content.Context

internal class ShareIntentObserver(
    private val viewModel: PhotoViewerViewModel,
    private val context: Context
) {
    suspend fun observe() {
        viewModel.shareIntent.collect(ShareIntentCollector(context))
    }
}
