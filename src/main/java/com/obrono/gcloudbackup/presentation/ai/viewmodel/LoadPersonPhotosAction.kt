/*
 * Starts a full load of one person's photos. It sets either the refresh flag or the loading flag
 * and clears any error. It then hands the flow to LoadPersonPhotosCollector, which clears both
 * flags once a result arrives.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import kotlinx.coroutines.flow.update

class LoadPersonPhotosAction(
    private val viewModel: PersonDetailViewModel
) {
    suspend operator fun invoke(showRefreshIndicator: Boolean) {
        if (showRefreshIndicator) {
            viewModel._uiState.update { it.copy(isRefreshing = true, error = null) }
        } else {
            viewModel._uiState.update { it.copy(isLoading = true, error = null) }
        }

        // Suspends until the flow completes, so the caller stays busy for the whole load.
        viewModel.getPersonPhotosUseCase(viewModel.personId, 100).collect(
            LoadPersonPhotosCollector(
                viewModel = viewModel
            )
        )
    }
}
