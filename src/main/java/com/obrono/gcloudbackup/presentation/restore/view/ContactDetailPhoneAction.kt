package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import com.obrono.gcloudbackup.presentation.restore.model.PhoneNumber

/**
 * Tapping a phone row copies its number, as the other detail rows copy their value.
 */
internal class ContactDetailPhoneAction(
    private val context: Context,
    private val phone: PhoneNumber
) : () -> Unit {
    override fun invoke() {
        context.copyToClipboard(phone.number)
    }
}
