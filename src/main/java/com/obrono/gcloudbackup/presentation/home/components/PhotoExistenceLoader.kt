/*
 * Loads the local-existence result for a single photo by its id through the view model. It writes
 * the returned map into shared state, replacing the previous map rather than merging.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel

private class PhotoExistenceLoader(
    private val viewModel: HomeTabViewModel,
    private val photo: PhotoModel,
    private val localFileExistence: MutableState<Map<Long, Boolean>>,
) {
    suspend operator fun invoke() {
        val existenceMap = viewModel.checkFilesExistLocally(listOf(photo.id))
        localFileExistence.value = existenceMap
    }
}
