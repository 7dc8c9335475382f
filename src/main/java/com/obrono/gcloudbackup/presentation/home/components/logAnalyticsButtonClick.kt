package com.obrono.gcloudbackup.presentation.home.components

import android.content.Context
import com.obrono.gcloudbackup.util.AnalyticsHelper

/**
 * Logs an analytics event when a button is clicked.
 */
suspend fun logAnalyticsButtonClick(
    context: Context,
    analyticsLabel: String
) {
    // Must run inside a coroutine; the label is forwarded unchanged.
    AnalyticsHelper.logButtonClick(context, analyticsLabel)
}
