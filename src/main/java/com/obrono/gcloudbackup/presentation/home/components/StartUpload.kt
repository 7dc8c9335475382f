/*
 * Forwards a start-upload request to the view model.
 */
package com.obrono.gcloudbackup.presentation.home.components

import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel

fun startUpload(viewModel: HomeTabViewModel) {
    viewModel.startUpload()
}
