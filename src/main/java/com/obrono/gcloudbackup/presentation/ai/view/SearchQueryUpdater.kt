package com.obrono.gcloudbackup.presentation.ai.view

import com.obrono.gcloudbackup.presentation.ai.viewmodel.PeopleViewModel

/**
 * Convenience function-like class for updating the search query.
 */
internal class SearchQueryUpdater(
    private val viewModel: PeopleViewModel
) : (String) -> Unit {
    /**
     * Forwards every query unchanged, including empty ones, with no trimming or debouncing.
     */
    override fun invoke(query: String) {
        viewModel.updateSearchQuery(query)
    }
}
