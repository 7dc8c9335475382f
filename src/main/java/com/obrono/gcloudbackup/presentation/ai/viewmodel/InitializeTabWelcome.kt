package com.obrono.gcloudbackup.presentation.ai.viewmodel

/**
 * InitializeTab: fetchWelcome().
 * Coroutine body launched by initializeTab() to load the welcome screen.
 */
suspend fun fetchWelcomeForTab(viewModel: AIChatViewModel) {
    // Delegates to fetchWelcome() so initializeTab() can launch it separately.
    viewModel.fetchWelcome()
}
