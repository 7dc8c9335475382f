/*
 * Lays out the settings screen as one scrolling column of six titled groups: backup, devices,
 * general, help, about and account actions. Each group is a SettingSection heading followed by its
 * body inside AnimatedVisibility. Every heading and body is driven by the single visible flag, so
 * flipping it reveals or hides the whole screen together. Click callbacks, the navigation
 * controller and the view model go straight to the bodies, and the notification and about-dialog
 * state holders are passed through so the bodies can write to them.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.settings.viewmodel.SettingsViewModel

/**
 * Holds the screen's inputs as constructor fields so the composable body can be invoked like a
 * function. The MutableState fields are shared holders, not copies, so a value a section writes is
 * seen wherever the same holder is read.
 */
class SettingsScreenContent(
    private val visible: MutableState<Boolean>,
    private val context: Context,
    private val onBackupScheduleClick: () -> Unit,
    private val onBackupSettingsClick: () -> Unit,
    private val onPermissionManagementClick: () -> Unit,
    private val navController: NavController,
    private val viewModel: SettingsViewModel,
    private val onLanguageSelectionClick: () -> Unit,
    private val notificationMessage: MutableState<String>,
    private val notificationIsSuccess: MutableState<Boolean>,
    private val notificationIcon: MutableState<ImageVector>,
    private val showNotification: MutableState<Boolean>,
    private val showAboutDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Modifier order matters here. Background comes before padding so the colour also fills
        // the padded edge, and verticalScroll comes last so the padding stays outside the scrolled
        // area. rememberScrollState keeps the scroll position across recompositions.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(innerPadding)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each section fades in and slides up from half its height
            SettingSection(stringResource(R.string.settings_section_backup_title), visible.value, 0)
            // The enter transition runs only when visible changes from false to true after first
            // composition; if it is already true at first composition, the body appears without
            // animation. Stiffness 200f matches the library's low-stiffness preset with default
            // damping, so there is no overshoot. For a body 240 px tall, the slide starts 120 px
            // below its resting place. No exit is given, so hiding uses AnimatedVisibility's
            // default exit.
            AnimatedVisibility(
                visible = visible.value,
                enter = fadeIn(spring(stiffness = 200f), initialAlpha = 0f) + slideInVertically(spring(stiffness = 200f), { it / 2 })
            ) {
                BackupSection(
                    context,
                    onBackupScheduleClick,
                    onBackupSettingsClick,
                    onPermissionManagementClick
                )
            }

            // The last argument grows from 0 to 300 down the page, with one value per section.
            SettingSection(stringResource(R.string.settings_section_devices), visible.value, 100)
            AnimatedVisibility(
                visible = visible.value,
                enter = fadeIn(spring(stiffness = 200f), initialAlpha = 0f) + slideInVertically(spring(stiffness = 200f), { it / 2 })
            ) {
                DevicesSection(context, navController)
            }

            SettingSection(stringResource(R.string.settings_section_general), visible.value, 150)
            AnimatedVisibility(
                visible = visible.value,
                enter = fadeIn(spring(stiffness = 200f), initialAlpha = 0f) + slideInVertically(spring(stiffness = 200f), { it / 2 })
            ) {
                // GeneralSection and AccountActionsSection receive the same four notification
                // holders, so whichever writes last sets the message, success flag, icon and show
                // state.
                GeneralSection(
                    viewModel = viewModel,
                    context = context,
                    onLanguageSelectionClick = onLanguageSelectionClick,
                    notificationMessage = notificationMessage,
                    notificationIsSuccess = notificationIsSuccess,
                    notificationIcon = notificationIcon,
                    showNotification = showNotification
                )
            }

            SettingSection(stringResource(R.string.settings_section_help), visible.value, 200)
            AnimatedVisibility(
                visible = visible.value,
                enter = fadeIn(spring(stiffness = 200f), initialAlpha = 0f) + slideInVertically(spring(stiffness = 200f), { it / 2 })
            ) {
                HelpSection(context)
            }

            SettingSection(
                stringResource(R.string.settings_section_about_title),
                visible.value,
                250
            )
            AnimatedVisibility(
                visible = visible.value,
                enter = fadeIn(spring(stiffness = 200f), initialAlpha = 0f) + slideInVertically(
                    spring(stiffness = 200f),
                    { it / 2 })
            ) {
                // showAboutDialog is passed as the holder itself, so AboutSection can change its
                // value.
                AboutSection(context, showAboutDialog)
            }

            SettingSection(
                stringResource(R.string.settings_section_account_actions),
                visible.value,
                300
            )
            AnimatedVisibility(
                visible = visible.value,
                enter = fadeIn(spring(stiffness = 200f), initialAlpha = 0f) + slideInVertically(
                    spring(stiffness = 200f),
                    { it / 2 })
            ) {
                AccountActionsSection(
                    viewModel = viewModel,
                    navController = navController,
                    notificationMessage = notificationMessage,
                    notificationIsSuccess = notificationIsSuccess,
                    notificationIcon = notificationIcon,
                    showNotification = showNotification
                )
            }

            // Leaves 24 dp below the last section, at the end of the scrolled content.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
