package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase

class ShareMultipleFilesAction(
    private val selectedPhotos: List<AIMediaFile>,
    private val viewModel: PersonDetailViewModel,
    private val onResult: (ShareMultipleFilesUseCase.ShareResult) -> Unit
) {
    suspend operator fun invoke() {
        // Each entry pairs the file id with whether the file is a video (type 2)
        val filesList =
            selectedPhotos.map { photo -> Pair(photo.id, photo.type == 2) }
        // The pairs keep the order of selectedPhotos; an empty selection passes an empty list.
        val result = viewModel.shareMultipleFilesUseCase(filesList)
        // onResult runs only after the use case returns.
        onResult(result)
    }
}
