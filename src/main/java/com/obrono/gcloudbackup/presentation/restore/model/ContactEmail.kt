package com.obrono.gcloudbackup.presentation.restore.model

/**
 * A contact's email address with its type, as the preview parser reads it.
 */
typealias ContactEmail = Email
