/*
 * Forwards an upload-log refresh to the view model.
 */
package com.obrono.gcloudbackup.presentation.home.components

import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel

fun refreshUploadLogs(viewModel: HomeTabViewModel) {
    viewModel.refreshUploadLogs()
}
