package com.obrono.gcloudbackup.presentation.restore.model

/**
 * A contact's phone number with its type, as the preview parser reads it.
 */
typealias ContactPhone = PhoneNumber
