/*
 * Asks the view model whether one file exists locally and replaces the state map with that result,
 * dropping entries for any other ids.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel

suspend fun loadLocalFileExistence(
    viewModel: HomeTabViewModel,
    fileId: Long,
    localFileExistence: MutableState<Map<Long, Boolean>>
) {
    val existence = viewModel.checkFilesExistLocally(listOf(fileId))
    localFileExistence.value = existence
}
