/*
 * Returns a suspending lambda with a CoroutineScope receiver; invoking it calls stopService on the
 * captured view model.
 */
package com.obrono.gcloudbackup.presentation.home.components

import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel

import kotlinx.coroutines.CoroutineScope

internal fun onUploadStopService(viewModel: HomeTabViewModel): suspend CoroutineScope.() -> Unit = { viewModel.stopService() }
