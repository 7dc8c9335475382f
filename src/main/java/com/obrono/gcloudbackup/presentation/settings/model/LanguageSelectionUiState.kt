package com.obrono.gcloudbackup.presentation.settings.model

import com.obrono.gcloudbackup.domain.model.Language

/**
 * UI state for language selection.
 */
data class LanguageSelectionUiState(
    val availableLanguages: List<Language> = emptyList(),
    val currentLanguage: String = "",
    val showConfirmationDialog: Boolean = false,
    val selectedLanguageForConfirmation: Language? = null,
    val isChangingLanguage: Boolean = false
)
