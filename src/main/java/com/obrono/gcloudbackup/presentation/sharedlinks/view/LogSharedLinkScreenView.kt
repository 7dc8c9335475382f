/*
 * Logs a screen-view analytics event for the shared link files screen once, and again only if the
 * composition receives a different context.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.obrono.gcloudbackup.util.AnalyticsHelper

@Composable
fun LogSharedLinkScreenView(context: Context) {
    LaunchedEffect(context) {
        AnalyticsHelper.logScreenView(
            context,
            "Screen Shared Link Files"
        )
    }
}
