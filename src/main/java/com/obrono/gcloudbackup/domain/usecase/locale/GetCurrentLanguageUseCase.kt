package com.obrono.gcloudbackup.domain.usecase.locale

import android.content.Context

import androidx.core.os.ConfigurationCompat

import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Domain use-case that returns the currently active app language as a [Flow].
 *
 * If the user has previously chosen a language override (stored in DataStore),
 * that stored value is returned. Otherwise, the returned flow resolves to the
 * current app locale language code (e.g. "en", "ar", "fr").
 */
class GetCurrentLanguageUseCase
    @Inject
    constructor(
        private val getPreferenceUseCase: GetPreferenceUseCase,
        @ApplicationContext private val context: Context,
    ) {
        // Keep this set equal to the tags in GetAvailableLanguagesUseCase.
        companion object {
            /** All language codes that are officially supported by the app. */
            private val SUPPORTED_LANGUAGES =
                setOf(
                    "en",
                    "ar",
                    "es",
                    "fr",
                    "de",
                    "it",
                    "ja",
                    "ko",
                    "pt",
                    "ru",
                    "tr",
                    "hi",
                )
        }

        // An empty string means there is no override. A non-empty stored value is passed through
        // as-is, without checking it against SUPPORTED_LANGUAGES.
        operator fun invoke(): Flow<String> =
            getPreferenceUseCase("settings_app_language", "").map { storedLang ->
                storedLang.ifEmpty { getAppCurrentLanguage() }
            }

        @androidx.annotation.VisibleForTesting
        internal fun getAppCurrentLanguage(): String {
            // Read the live app locale from the current configuration; unsupported languages fall back to English.
            val locale = ConfigurationCompat.getLocales(context.resources.configuration)[0]
            // An empty locale list gives null here, which falls back to "en".
            val lang = locale?.language ?: "en"
            // Only the language part is compared, so a locale such as pt-BR yields "pt".
            return if (lang in SUPPORTED_LANGUAGES) lang else "en"
        }
    }
