/*
 * Renders the language row and the AI chat history clear button. The row's description is the
 * current language display name taken from the view model, and a click logs an analytics label and
 * calls onLanguageSelectionClick. When the clear button reports a result, its message, success
 * flag and icon go into caller-owned MutableState holders, and showNotification is set to true
 * last, so the caller's notification UI shows them.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Translate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.settings.viewmodel.SettingsViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper

/**
 * The four MutableState parameters are shared with the caller; this class only writes them and
 * never sets showNotification back to false.
 */
internal class SettingsScreenLanguageContent(
    private val model: SettingsViewModel,
    private val context: Context,
    private val onLanguageSelectionClick: () -> Unit,
    private val notificationMessage: MutableState<String>,
    private val notificationIsSuccess: MutableState<Boolean>,
    private val notificationIcon: MutableState<ImageVector>,
    private val showNotification: MutableState<Boolean>
) {

    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column {
            // Collection pauses when the lifecycle falls below STARTED and resumes with the flow's
            // latest value, so the description shows the newest name on return.
            val currentLanguage by model.currentLanguageDisplayName.collectAsStateWithLifecycle()
            // Language Selection
            SettingItem(
                title = stringResource(R.string.settings_app_language),
                description = currentLanguage,
                icon = Icons.Default.Translate,
                onClick = {
                    AnalyticsHelper.logButtonClick(
                        context,
                        "Screen Settings - action - Language"
                    )
                    onLanguageSelectionClick()
                },
                showDivider = true,
            )

            // Clear AI Chat History button
            ClearAIChatHistoryButton(
                model,
                onComplete = { message, isSuccess, icon ->
                    notificationMessage.value = message
                    notificationIsSuccess.value = isSuccess
                    notificationIcon.value = icon
                    showNotification.value = true
                }
            )
        }
    }

}
