/*
 * When invoked like a function, passes the address's fullAddress string to copyToClipboard on the
 * held context.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import com.obrono.gcloudbackup.presentation.restore.model.ContactAddress

internal class CopyAddressAction(
    private val context: Context,
    private val address: ContactAddress
) {
    operator fun invoke() {
        context.copyToClipboard(address.fullAddress)
    }
}
