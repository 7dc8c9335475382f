/*
 * Wraps the view model's refresh call as a plain no-argument function value.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import com.obrono.gcloudbackup.presentation.ai.viewmodel.PeopleViewModel

/**
 * Convenience function-like class for refreshing.
 */
internal class RefreshAction(
    private val viewModel: PeopleViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
