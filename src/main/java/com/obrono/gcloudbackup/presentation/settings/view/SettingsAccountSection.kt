/*
 * Lays out the account rows of the settings screen in a fixed top-to-bottom order. The first three
 * rows and sign-out share one SettingsViewModel, while sign-out and delete receive the
 * NavController. Sign-out reports its outcome through a callback that fills four notification
 * states owned by the caller.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavController
import com.obrono.gcloudbackup.presentation.settings.viewmodel.SettingsViewModel

class SettingsAccountSection(
    private val model: SettingsViewModel,
    private val controller: NavController,
    private val notificationMessage: MutableState<String>,
    private val notificationIsSuccess: MutableState<Boolean>,
    private val notificationIcon: MutableState<ImageVector>,
    private val showNotification: MutableState<Boolean>
) {

    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AccountInfoButton(model)
            SendLogsButton(model)
            PrivacyConsentButton(model)
            // remember has no keys, so the first lambda is kept for good. It stays correct because
            // it writes to this class's MutableState fields when it runs.
            SignOutButton(
                model = model,
                controller = controller,
                onNotify = remember {
                    { msg, isSuccess, icon ->
                        notificationMessage.value = msg
                        notificationIsSuccess.value = isSuccess
                        notificationIcon.value = icon
                        // The flag is set after the message, success flag and icon, so a
                        // notification shown from it already holds this event's values.
                        showNotification.value = true
                    }
                })
            DeleteAccountButton(controller = controller)
        }
    }
}
