/*
 * Suspends while asking the overlay view model to check the given tab route, always passing false
 * as its second argument.
 */
package com.obrono.gcloudbackup.presentation.home.view

import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeBottomNavOverlayViewModel

/**
 * Helper to check overlay for current tab.
 */
internal suspend fun checkOverlayForTabRoute(
    overlayViewModel: HomeBottomNavOverlayViewModel,
    currentTabRoute: String,
) {
    overlayViewModel.checkOverlayForTab(currentTabRoute, false)
}
