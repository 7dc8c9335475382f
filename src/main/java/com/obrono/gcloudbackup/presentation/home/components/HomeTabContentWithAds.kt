/*
 * Renders HomeTabContent as the content of BottomBannerWrapper, forwarding the view model, every
 * navigation and scroll callback and the album flag unchanged, so callers get the same home tab
 * with the wrapper around it.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obrono.gcloudbackup.presentation.components.BottomBannerWrapper
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel

/**
 * Home tab Content
 */
@Composable
fun HomeTabContentWithAds(
             viewModel: HomeTabViewModel,
             onNavigateToStore: () -> Unit = {},
             onNavigateToManageDevices: () -> Unit = {},
             onLogout: () -> Unit = {},
             onShowTopElementsChanged: (Boolean) -> Unit = {},
             onScrollToTopRequested: ((() -> Unit) -> Unit) = {},
             modifier: Modifier = Modifier,
             isAddingToAlbum: Boolean = false,
) {

    // The caller's modifier is applied to the inner HomeTabContent, not to the wrapper, and
    // fillMaxSize is appended so the content fills whatever space the wrapper gives it.
    BottomBannerWrapper(content = {
        HomeTabContent(
            viewModel = viewModel,
            onNavigateToStore = onNavigateToStore,
            onNavigateToManageDevices = onNavigateToManageDevices,
            onLogout = onLogout,
            onShowTopElementsChanged = onShowTopElementsChanged,
            onScrollToTopRequested = onScrollToTopRequested,
            modifier = modifier.fillMaxSize(),
            isAddingToAlbum = isAddingToAlbum
        )
    })
}
