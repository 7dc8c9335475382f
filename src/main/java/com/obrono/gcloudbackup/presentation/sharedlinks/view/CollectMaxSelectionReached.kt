/*
 * Suspends while collecting the view model's max-selection events, handing each to a
 * MaxSelectionToastCollector built from the context.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import android.content.Context

import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel

internal suspend fun collectMaxSelectionReached(
    viewModel: SharedFilesViewModel,
    context: Context
) {
    viewModel.maxSelectionReached.collect(MaxSelectionToastCollector<Unit>(context))
}
