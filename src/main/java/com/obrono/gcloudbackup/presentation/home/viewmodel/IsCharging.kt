/*
 * Suspending extension that returns isDeviceCharging() from the view model unchanged.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

internal suspend fun HomeTabViewModel.isCharging(): Boolean {
    return isDeviceCharging()
}
