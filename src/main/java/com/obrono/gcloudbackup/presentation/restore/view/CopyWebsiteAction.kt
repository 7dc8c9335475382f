/*
 * When invoked like a function, passes the website's url string to copyToClipboard on the held
 * context.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import com.obrono.gcloudbackup.presentation.restore.model.Website

internal class CopyWebsiteAction(
    private val context: Context,
    private val website: Website
) {
    operator fun invoke() {
        context.copyToClipboard(website.url)
    }
}
