/*
 * Asks the view model for the next page only when shouldLoadMore currently reads true, and
 * otherwise returns without doing anything.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import androidx.compose.runtime.State

import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel

internal suspend fun sharedLinkByTokenScreenLoadMore(
    viewModel: SharedFilesViewModel,
    shouldLoadMore: State<Boolean>,
) {
    if (shouldLoadMore.value) {
        viewModel.loadMoreFiles()
    }
}
