/*
 * Applies the saved language to the application context, then logs displayCode rather than the
 * language value; nothing is caught, so failures reach the caller.
 */
package com.obrono.gcloudbackup

import com.obrono.gcloudbackup.util.LocaleHelper
import timber.log.Timber

internal class SavedLocaleApplier(
    private val app: GCloudApp,
    private val savedLanguage: String,
    private val displayCode: String
) {
    suspend fun run() {
        LocaleHelper.setLocale(app.applicationContext, savedLanguage)
        Timber.tag("LanguageChange").i("GCloudApp: Applied saved locale: $displayCode")
    }
}
