package com.obrono.gcloudbackup.util

import android.app.LocaleManager
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList

import java.util.Locale

import timber.log.Timber

/**
 * Applies an in-app language choice. An empty code means following the system language.
 */
object LocaleHelper {

    private const val TAG = "LanguageChange"

    /**
     * Sets the app's locale using the modern LocaleManager API on Android 13+ (API 33+)
     * or by updating the app configuration for older versions
     */
    fun setLocale(context: Context, languageCode: String) {
        val displayCode = languageCode.ifEmpty { "System Default" }

        Timber.tag(TAG).d("LocaleHelper: Setting locale to $displayCode (API level: ${Build.VERSION.SDK_INT})")

        // Android 13+ stores the choice per app through LocaleManager. Older versions change the
        // process default and the resource configuration instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Timber.tag(TAG).d("LocaleHelper: Using modern LocaleManager API (Android 13+)")
            setLocaleModern(context, languageCode)
        } else {
            Timber.tag(TAG).d("LocaleHelper: Using legacy configuration update (Android 12-)")
            setLocaleLegacy(context, languageCode)
        }

        Timber.tag(TAG).i("LocaleHelper: Locale set successfully to $displayCode")
    }

    private fun setLocaleModern(context: Context, languageCode: String) {
        // Repeats the version check so the API 33 LocaleManager call stays guarded inside this
        // method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val localeManager = context.getSystemService(LocaleManager::class.java)!!

            // If language code is empty, reset to system default
            if (languageCode.isEmpty()) {
                localeManager.applicationLocales = LocaleList.getEmptyLocaleList()
            } else {
                // forLanguageTags reads comma-separated BCP 47 tags, so "en-US" keeps its region
                // here.
                localeManager.applicationLocales = LocaleList.forLanguageTags(languageCode)
            }
        }
    }

    private fun setLocaleLegacy(context: Context, languageCode: String) {
        // Determine the locale to use
        val locale = if (languageCode.isEmpty()) {
            // System default
            @Suppress("DEPRECATION")
            Resources.getSystem().configuration.locale
        } else {
            // The whole string is taken as the language, so a plain code such as "fr" is expected
            // and no region is parsed.
            Locale(languageCode)
        }

        // Update the default locale
        Locale.setDefault(locale)

        // Update the configuration
        val configuration = context.resources.configuration
        // Locale.setDefault above makes LocaleFormatterUtil, which reads the default, match the
        // resources updated here.
        configuration.setLocale(locale)

        // Apply the configuration
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }

    /**
     * Wraps a context with the specified locale (for older Android versions)
     */
    fun wrapContext(context: Context, languageCode: String): Context {
        // On 13+ the context comes back unchanged and the default locale is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Not needed for Android 13+, as LocaleManager takes care of everything
            return context
        }

        val locale = if (languageCode.isEmpty()) {
            // System default
            @Suppress("DEPRECATION")
            Resources.getSystem().configuration.locale
        } else {
            Locale(languageCode)
        }

        // Changes the process-wide default as well, not only the returned context.
        Locale.setDefault(locale)
        val configuration = context.resources.configuration
        configuration.setLocale(locale)

        return context.createConfigurationContext(configuration)
    }

    /**
     * Gets the current locale language code
     */
    fun getCurrentLocale(context: Context): String {
        // Returns only the language of the first locale and drops the region. An empty string
        // means system default on 13+ only.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val applicationLocales = context.getSystemService(LocaleManager::class.java)!!.applicationLocales
            if (applicationLocales.isEmpty) {
                "" // System default
            } else {
                applicationLocales.get(0).language
            }
        } else {
            Locale.getDefault().language
        }
    }
}
