package com.obrono.gcloudbackup.domain.usecase.locale

import android.content.Context

import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.LocaleHelper

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import timber.log.Timber

/**
 * Domain use-case that persists the user-chosen language code and immediately
 * applies it to the current process using LocaleHelper.
 *
 * The language code is stored in DataStore (via [SetPreferenceUseCase]) so it
 * survives process death, and also into SharedPreferences so that attachBaseContext
 * can read it synchronously.
 *
 * When [languageCode] is empty the app falls back to the device's system locale.
 */
class SetAppLanguageUseCase
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
        private val setPreferenceUseCase: SetPreferenceUseCase,
    ) {
        companion object {
            private const val TAG = "LanguageChange"
        }

        // The order is DataStore, then the SharedPreferences mirror, then the live locale. If the
        // DataStore write throws, nothing after it runs. A SharedPreferences failure is only
        // logged, so the locale is still applied.
        suspend operator fun invoke(languageCode: String) {
            // An empty code is stored as-is rather than removed, so GetCurrentLanguageUseCase
            // reads it as no override.
            Timber.tag(TAG).d("SetAppLanguageUseCase: Saving language preference: ${languageCode.ifEmpty { "System Default" }}")

            // Save to DataStore for persistence, to use with GetCurrentLanguageUseCase() when needed.
            setPreferenceUseCase("settings_app_language", languageCode)
            Timber.tag(TAG).d("SetAppLanguageUseCase: Saved to DataStore")

            // Mirror the value into SharedPreferences so attachBaseContext can read it synchronously.
            try {
                // The file name and key must match what the synchronous reader uses. apply()
                // writes to disk in the background, so its failures do not reach this catch.
                context.getSharedPreferences("gcloud_user_preferences", Context.MODE_PRIVATE)
                    .edit()
                    .putString("settings_app_language", languageCode)
                    .apply()
                Timber.tag(TAG).d("SetAppLanguageUseCase: Saved to SharedPreferences for attachBaseContext")
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "SetAppLanguageUseCase: Failed to save to SharedPreferences")
            }

            // Apply locale to app for the current session.
            LocaleHelper.setLocale(context, languageCode)
            Timber.tag(TAG).d("SetAppLanguageUseCase: Locale applied successfully")
        }
    }
