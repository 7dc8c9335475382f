/*
 * When invoked like a function, passes the already formatted date string unchanged to
 * copyToClipboard.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context

internal class CopyDateAction(
    private val context: Context,
    private val formattedDate: String
) {
    operator fun invoke() {
        context.copyToClipboard(formattedDate)
    }
}
