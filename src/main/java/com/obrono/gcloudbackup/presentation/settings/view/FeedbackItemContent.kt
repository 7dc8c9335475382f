/*
 * Shows one settings row that, when tapped, logs an analytics button click and then opens a
 * feedback web page in an external viewer through an ACTION_VIEW intent. The Context given to the
 * constructor serves both the analytics call and the activity launch.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.util.AnalyticsHelper

internal class FeedbackItemContent(private val context: Context) {
    /**
     * Being an AnimatedVisibilityScope extension, Content can only be called inside an
     * animated-visibility block.
     */
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column {
            // The click is logged before the activity is started.
            SettingItem(
                title = stringResource(R.string.settings_feedback_help_title),
                description = stringResource(R.string.settings_feedback_help_desc),
                icon = Icons.Default.Feedback,
                onClick = {
                    AnalyticsHelper.logButtonClick(context, "Screen Left Menu - action - FeedBack")
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://www.vendor.example/contactus")
                        )
                    )
                },
                showIndicator = true
            )
        }
    }
}
