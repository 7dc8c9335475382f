package com.obrono.gcloudbackup.presentation.settings.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.AboutGCloudDialog
import com.obrono.gcloudbackup.presentation.components.BackTopAppBar
import com.obrono.gcloudbackup.presentation.components.SlideInNotification
import com.obrono.gcloudbackup.presentation.settings.viewmodel.SettingsViewModel

/**
 * The settings list: backup, devices, language, help, about and account actions.
 */
@Composable
fun SettingsScreen(
    navController: NavController,
    navigateToBackupSchedule: () -> Unit,
    navigateToBackupSettings: () -> Unit,
    navigateToPermissions: () -> Unit,
    navigateToAbout: () -> Unit,
    navigateToLanguage: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val visible = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { visible.value = true }
    val notificationMessage = remember { mutableStateOf("") }
    val notificationIsSuccess = remember { mutableStateOf(true) }
    val notificationIcon = remember { mutableStateOf<ImageVector>(Icons.Default.CheckCircle) }
    val showNotification = remember { mutableStateOf(false) }
    val showAboutDialog = remember { mutableStateOf(false) }

    val content = remember(viewModel, navController) {
        SettingsScreenContent(
            visible = visible,
            context = context,
            onBackupScheduleClick = navigateToBackupSchedule,
            onBackupSettingsClick = navigateToBackupSettings,
            onPermissionManagementClick = navigateToPermissions,
            navController = navController,
            viewModel = viewModel,
            onLanguageSelectionClick = navigateToLanguage,
            notificationMessage = notificationMessage,
            notificationIsSuccess = notificationIsSuccess,
            notificationIcon = notificationIcon,
            showNotification = showNotification,
            showAboutDialog = showAboutDialog
        )
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(topBar = { BackTopAppBar(R.string.settings_screen_title, navController) }) { padding ->
            content(padding)
        }
        SlideInNotification(
            message = notificationMessage.value,
            isVisible = showNotification.value,
            onDismiss = { showNotification.value = false },
            icon = notificationIcon.value,
            isSuccess = notificationIsSuccess.value,
            modifier = Modifier.align(Alignment.TopCenter)
        )
    }
    AboutGCloudDialog(
        show = showAboutDialog.value,
        onDismiss = { showAboutDialog.value = false }
    )
}
