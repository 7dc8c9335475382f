/*
 * Renders three tappable rows for the settings "about" area. Each row first logs a button click
 * through AnalyticsHelper and then acts. The first row only sets the shared showAboutDialog state
 * to true, and whatever reads that state shows the dialog. The other two rows hand a web address
 * to the system through an ACTION_VIEW intent. Content is an extension on AnimatedVisibilityScope,
 * so it can only be called inside an animated-visibility block.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.util.AnalyticsHelper

/**
 * The owner supplies the context and the dialog flag. This class only ever writes true to the flag
 * and never sets it back to false.
 */
class SettingsAboutSection(
    private val context: Context,
    private val showAboutDialog: MutableState<Boolean>
) {

    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each onClick is wrapped in remember(context), so SettingItem gets the same lambda
            // instance across recompositions until the context changes.
            SettingItem(
                title = stringResource(R.string.settings_about_gcloud_title),
                description = stringResource(R.string.settings_about_gcloud_desc),
                icon = Icons.Default.Info,
                onClick = remember(context) {
                    {
                        AnalyticsHelper.logButtonClick(
                            context,
                            "Screen Settings - action - about"
                        )
                        // Writing to the MutableState makes every composable that reads
                        // showAboutDialog recompose and see the dialog request.
                        showAboutDialog.value = true
                    }
                },
                forward = true
            )
            SettingItem(
                title = stringResource(R.string.settings_whats_new_title),
                description = stringResource(R.string.settings_whats_new_desc),
                icon = Icons.Default.Build,
                onClick = remember(context) {
                    {
                        AnalyticsHelper.logButtonClick(
                            context,
                            "Screen Settings - action - Whats New"
                        )
                        // The click is logged before startActivity, so the event is recorded even
                        // if launching the viewer does not complete.
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://news.example/whatsnew")
                            )
                        )
                    }
                },
                forward = true
            )

            SettingItem(
                title = stringResource(R.string.settings_privacy_policy_title),
                description = stringResource(R.string.settings_privacy_policy_desc),
                icon = Icons.Default.PrivacyTip,
                onClick = remember(context) {
                    {
                        AnalyticsHelper.logButtonClick(
                            context,
                            "Screen Left Menu - action - Privacy Policy"
                        )
                        // The intent names no target app, so the system picks whichever installed
                        // app handles ACTION_VIEW for this address.
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://vendor.example/app/privacy-policy/")
                            )
                        )
                    }
                },
                forward = true
            )
        }
    }
}
