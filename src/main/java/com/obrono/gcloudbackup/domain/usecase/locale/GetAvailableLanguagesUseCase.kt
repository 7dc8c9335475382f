/*
 * Builds a fixed, ordered list of twelve Language entries with English first, each pairing a tag
 * with native and English names and a flag; nothing is read from the device or stored preferences.
 */
package com.obrono.gcloudbackup.domain.usecase.locale

import com.obrono.gcloudbackup.domain.model.Language

import javax.inject.Inject

/**
 * Domain use-case that provides the full list of languages supported by the app.
 */
class GetAvailableLanguagesUseCase
    /**
     * The constructor takes no arguments, so Hilt can create this without any module bindings.
     */
    @Inject
    constructor() {
        // Each tag here also appears in SUPPORTED_LANGUAGES of GetCurrentLanguageUseCase; a tag
        // added only here is replaced by "en" when it comes from the device locale rather than a
        // stored choice.
        operator fun invoke(): List<Language> =
            listOf(
                Language(tag = "en", nativeName = "English", englishName = "English", flag = "🇬🇧"),
                Language(tag = "ar", nativeName = "العربية", englishName = "Arabic", flag = "🇸🇦"),
                Language(tag = "es", nativeName = "Español", englishName = "Spanish", flag = "🇪🇸"),
                Language(tag = "fr", nativeName = "Français", englishName = "French", flag = "🇫🇷"),
                Language(tag = "de", nativeName = "Deutsch", englishName = "German", flag = "🇩🇪"),
                Language(tag = "it", nativeName = "Italiano", englishName = "Italian", flag = "🇮🇹"),
                Language(tag = "ja", nativeName = "日本語", englishName = "Japanese", flag = "🇯🇵"),
                Language(tag = "ko", nativeName = "한국어", englishName = "Korean", flag = "🇰🇷"),
                Language(tag = "pt", nativeName = "Português", englishName = "Portuguese", flag = "🇵🇹"),
                Language(tag = "ru", nativeName = "Русский", englishName = "Russian", flag = "🇷🇺"),
                Language(tag = "tr", nativeName = "Türkçe", englishName = "Turkish", flag = "🇹🇷"),
                Language(tag = "hi", nativeName = "हिन्दी", englishName = "Hindi", flag = "🇮🇳"),
            )
    }
