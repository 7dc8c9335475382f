package com.obrono.gcloudbackup.presentation.ai.viewmodel

/**
 * InitializeTab: fetchContext().
 * Coroutine body launched by initializeTab() to load the AI context.
 */
suspend fun fetchContextForTab(viewModel: AIChatViewModel) {
    // Delegates to fetchContext() so initializeTab() can launch it separately.
    viewModel.fetchContext()
}
