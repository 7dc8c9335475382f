/*
 * Does the same check keyed by the photo's id. The state map is overwritten rather than merged, so
 * afterwards it holds only the result for this photo.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel

suspend fun loadLocalFileExistenceForPhoto(
    viewModel: HomeTabViewModel,
    photo: PhotoModel,
    localFileExistence: MutableState<Map<Long, Boolean>>
) {
    val existence = viewModel.checkFilesExistLocally(listOf(photo.id))
    localFileExistence.value = existence
}
