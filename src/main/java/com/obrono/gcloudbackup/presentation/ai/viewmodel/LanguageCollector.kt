/*
 * Stores each emitted language in the view model. It refetches the welcome screen when the
 * language actually changes while the welcome screen is showing.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * FlowCollector for language changes — collects language Flow.
 */
internal class LanguageCollector(
    private val viewModel: AIChatViewModel
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Timber.tag("AIChat").d("Language changed to: $value")
        val previous = viewModel._currentLanguage.value
        viewModel._currentLanguage.value = value
        // previous is null on the first emission, so the first language is only stored and does
        // not start a fetch.
        previous?.let { old ->
            if (old != value && viewModel._uiState.value.showWelcome) {
                Timber.tag("AIChat").d("Language changed with no chat history - refetching welcome")
                viewModel.fetchWelcome()
            }
        }
    }
}
