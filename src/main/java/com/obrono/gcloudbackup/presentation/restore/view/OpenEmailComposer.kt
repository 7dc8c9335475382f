package com.obrono.gcloudbackup.presentation.restore.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.obrono.gcloudbackup.presentation.restore.model.Email

/**
 * Opens a mail app addressed to the email; without one, the address is copied instead.
 */
internal fun openEmailComposer(context: Context, email: Email) {
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${email.address}"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        context.copyToClipboard(email.address)
    }
}
