package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.NavigationDrawerViewModel

/**
 * The side drawer of the home screen: account card and menu, fed from NavigationDrawerViewModel.
 */
@Composable
fun NavigationDrawerContent(
    onNavigateToStore: () -> Unit,
    onNavigateToFamilyPlan: () -> Unit,
    onNavigateToEarnFreeSpace: () -> Unit,
    onNavigateToCloudBackupRestore: () -> Unit,
    onNavigateToArchivePasswordRestore: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToStatistics: () -> Unit,
    onChangeTheme: () -> Unit,
    onNavigateToDataSelection: () -> Unit,
    onNavigateToSharedLinks: () -> Unit,
    viewModel: NavigationDrawerViewModel = hiltViewModel()
) {
    // The card is filled once the drawer is first composed (with home), not only after it has opened
    LaunchedEffect(viewModel) { viewModel.loadUserInfo() }
    val uiState = viewModel.uiState.collectAsState()
    val webConsoleUrl = viewModel.webConsoleUrl.collectAsState()
    NavigationDrawerColumnContent(
        haptic = LocalHapticFeedback.current,
        context = LocalContext.current,
        onStatisticsClick = onNavigateToStatistics,
        uiState = uiState,
        onStoreClick = onNavigateToStore,
        onFamilyPlanClick = onNavigateToFamilyPlan,
        onDataSelectionClick = onNavigateToDataSelection,
        onRestoreClick = onNavigateToCloudBackupRestore,
        onArchiveRestoreClick = onNavigateToArchivePasswordRestore,
        onSharedLinksClick = onNavigateToSharedLinks,
        onSettingsClick = onNavigateToSettings,
        webConsoleUrl = webConsoleUrl,
        onEarnFreeSpaceClick = onNavigateToEarnFreeSpace
    ).invoke()
}
