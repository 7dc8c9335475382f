package com.obrono.gcloudbackup.presentation.ai.viewmodel

/**
 * InitializeTab: fetchReprocessingStatus().
 * Coroutine body launched by initializeTab() to load the reprocessing status.
 */
suspend fun fetchReprocessingForTab(viewModel: AIChatViewModel) {
    // Delegates to fetchReprocessingStatus() so initializeTab() can launch it separately.
    viewModel.fetchReprocessingStatus()
}
