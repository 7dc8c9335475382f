/*
 * Drives a language picker screen. It fills the list of available languages once, at construction,
 * and then keeps the current language code in step with a collected flow, exposing both through
 * one StateFlow of UI state. Choosing a language other than the current one opens a confirmation
 * step, which can be dismissed or confirmed. Confirming saves the choice, closes the dialog, waits
 * briefly and recreates the given activity. The pending language, the dialog flag and the
 * in-progress flag sit in the same state object and are cleared together on success, failure and
 * dismissal.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.model.Language
import com.obrono.gcloudbackup.domain.usecase.locale.GetAvailableLanguagesUseCase
import com.obrono.gcloudbackup.domain.usecase.locale.GetCurrentLanguageUseCase
import com.obrono.gcloudbackup.domain.usecase.locale.SetAppLanguageUseCase
import com.obrono.gcloudbackup.presentation.settings.model.LanguageSelectionUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class LanguageSelectionViewModel @Inject constructor(
    private val getAvailableLanguagesUseCase: GetAvailableLanguagesUseCase,
    private val getCurrentLanguageUseCase: GetCurrentLanguageUseCase,
    private val setAppLanguageUseCase: SetAppLanguageUseCase
) : ViewModel() {

    companion object {
        private const val TAG = "LanguageChange"
    }

    /**
     * Every change goes through update with copy, so each caller replaces only the fields it names
     * and keeps the others.
     */
    private val _uiState = MutableStateFlow(LanguageSelectionUiState())
    val uiState: StateFlow<LanguageSelectionUiState> = _uiState.asStateFlow()

    init {
        Timber.tag(TAG).d("ViewModel initialized")
        // loadLanguages runs synchronously before the collector is launched, so availableLanguages
        // is already set when current-language emissions start arriving.
        loadLanguages()
        observeCurrentLanguage()
    }

    private fun loadLanguages() {
        val languages = getAvailableLanguagesUseCase()
        Timber.tag(TAG).d("Loaded ${languages.size} available languages")
        _uiState.update { it.copy(availableLanguages = languages) }
    }

    private fun observeCurrentLanguage() {
        viewModelScope.launch {
            // The collector lives as long as viewModelScope. Each emitted code is stored as is,
            // even though an empty code is logged under a different label.
            getCurrentLanguageUseCase().collect { languageCode ->
                Timber.tag(TAG).d("Current language updated: ${languageCode.ifEmpty { "System Default" }}")
                _uiState.update { it.copy(currentLanguage = languageCode) }
            }
        }
    }

    fun onLanguageSelected(language: Language) {
        // Only show dialog if it's a different language
        if (language.tag != _uiState.value.currentLanguage) {
            Timber.tag(TAG).d("User selected language: ${language.nativeName} (${language.tag}), showing confirmation dialog")
            _uiState.update {
                it.copy(
                    showConfirmationDialog = true,
                    selectedLanguageForConfirmation = language
                )
            }
        } else {
            Timber.tag(TAG).d("User selected current language, no change needed")
        }
    }

    fun dismissConfirmationDialog() {
        Timber.tag(TAG).d("Confirmation dialog dismissed by user")
        _uiState.update {
            it.copy(
                showConfirmationDialog = false,
                selectedLanguageForConfirmation = null
            )
        }
    }

    fun confirmLanguageChange(activity: Activity) {
        // If no selection is pending, for example after the dialog was dismissed, the method
        // returns before any state changes.
        val language = _uiState.value.selectedLanguageForConfirmation ?: return
        
        Timber.tag(TAG).i("User confirmed language change to: ${language.nativeName} (${language.tag})")
        
        // Set changing state
        _uiState.update { it.copy(isChangingLanguage = true) }
        
        viewModelScope.launch {
            try {
                Timber.tag(TAG).d("Saving language preference and applying locale...")
                // Save and apply language
                setAppLanguageUseCase(language.tag)
                
                Timber.tag(TAG).i("Language preference saved successfully")
                
                // Dismiss dialog and reset state
                _uiState.update {
                    it.copy(
                        showConfirmationDialog = false,
                        selectedLanguageForConfirmation = null,
                        isChangingLanguage = false
                    )
                }
                
                Timber.tag(TAG).d("Dialog dismissed, waiting briefly before recreation...")
                // Small delay to ensure state is settled before recreation
                delay(100)
                
                Timber.tag(TAG).d("Recreating activity...")
                // Recreate activity to apply changes
                activity.recreate()
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Failed to change language")
                // On error, just reset state
                _uiState.update {
                    it.copy(
                        showConfirmationDialog = false,
                        selectedLanguageForConfirmation = null,
                        isChangingLanguage = false
                    )
                }
            }
        }
    }
}
