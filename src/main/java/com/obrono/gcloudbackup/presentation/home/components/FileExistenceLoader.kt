/*
 * Checks through the view model whether one file id exists locally. It then replaces the shared
 * existence map with the result rather than merging into it.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel

private class FileExistenceLoader(
    private val viewModel: HomeTabViewModel,
    private val fileId: Long,
    private val localFileExistence: MutableState<Map<Long, Boolean>>,
) {
    suspend operator fun invoke() {
        val existenceMap = viewModel.checkFilesExistLocally(listOf(fileId))
        localFileExistence.value = existenceMap
    }
}
