/*
 * Returns a suspending lambda with a CoroutineScope receiver; invoking it calls manualSync on the
 * captured view model.
 */
package com.obrono.gcloudbackup.presentation.home.components

import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel

import kotlinx.coroutines.CoroutineScope

internal fun onManualSync(viewModel: HomeTabViewModel): suspend CoroutineScope.() -> Unit = { viewModel.manualSync() }
