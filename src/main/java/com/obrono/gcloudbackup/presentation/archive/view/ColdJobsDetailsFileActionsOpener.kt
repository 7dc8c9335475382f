/*
 * Opens the file actions sheet for a tapped file by storing it as the selected file and then
 * setting the sheet's visibility flag to true.
 */
package com.obrono.gcloudbackup.presentation.archive.view

import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.data.remote.dto.JobFile

internal class ColdJobsDetailsFileActionsOpener(
    private val selectedFile: MutableState<JobFile?>,
    private val showFileActionsBottomSheet: MutableState<Boolean>,
) : (JobFile) -> Unit {

    override fun invoke(file: JobFile) {
        selectedFile.value = file
        showFileActionsBottomSheet.value = true
    }
}
