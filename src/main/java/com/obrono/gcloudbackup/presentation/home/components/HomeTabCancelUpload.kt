/*
 * Returns a suspending lambda with a CoroutineScope receiver; invoking it calls cancelUpload on
 * the captured view model.
 */
package com.obrono.gcloudbackup.presentation.home.components

import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel

import kotlinx.coroutines.CoroutineScope

internal fun onCancelUpload(viewModel: HomeTabViewModel): suspend CoroutineScope.() -> Unit = { viewModel.cancelUpload() }
