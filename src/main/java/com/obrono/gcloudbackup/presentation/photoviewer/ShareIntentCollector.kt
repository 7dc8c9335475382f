/*
 * Starts each share intent from the view model and logs the outcome. Exceptions from startActivity
 * are caught, so one failed share does not end the collection.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import android.content.Context
import android.content.Intent

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class ShareIntentCollector(private val context: Context) : FlowCollector<Intent> {
    override suspend fun emit(intent: Intent) {
        try {
            context.startActivity(intent)
            Timber.d("PhotoViewerScreen: Share intent launched")
        } catch (e: Exception) {
            Timber.e(e, "PhotoViewerScreen: Failed to launch share intent")
        }
    }
}
