/*
 * Constant string codes, each a distinct number, named after data categories and storage
 * locations. Being const vals, they are inlined wherever they are referenced.
 */
package com.obrono.gcloudbackup.domain.model

object ServerPathConstants {
    const val bookmarkPath = "35"
    const val contactPath = "10"
    const val callLogPath = "20"
    const val smsPath = "30"
    const val calendarsPath = "80"
    const val photoPath = "50"
    const val videoPath = "70"
    const val musicPath = "60"
    const val documentPath = "40"
    const val internalStoragePath = "1"
    const val externalStoragePath = "2"
    const val unhandledExtensionFolderPath = "999"
}
