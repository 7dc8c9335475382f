/*
 * Shows an about dialog for the app and records analytics for it. AboutGCloudDialog draws nothing
 * unless show is true. When it is, it logs one screen view and builds an alert whose body stacks
 * the logo, description, version line and a row of three social buttons. Both the OK button and
 * outside dismissal go to the caller's onDismiss. Each social button goes through the private
 * SocialIconButton, which picks an icon from its label and hands the tap to a lambda that logs a
 * click and opens a web page.
 */
package com.obrono.gcloudbackup.presentation.components

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.icons.getNewGcloudLogo2
import com.obrono.gcloudbackup.util.AnalyticsHelper

/**
 * Dialog with logo, description, version, and social links.
 */
@Composable
fun AboutGCloudDialog(show: Boolean, onDismiss: () -> Unit) {
    // Read here in composable scope because the click lambdas below are not composable and cannot
    // read LocalContext themselves; they reuse this captured value.
    val context = LocalContext.current
    if (show) {
        // Keyed on Unit, so the view is logged once each time show turns true and the dialog
        // enters composition, not on every recomposition; reopening the dialog logs again.
        LaunchedEffect(Unit) {
            AnalyticsHelper.logScreenView(context, "Dialog About GCloud")
        }
        // This function keeps no visibility state, so the caller must set show to false in
        // onDismiss; only the OK path also logs a click.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = {
                    AnalyticsHelper.logButtonClick(context, "Dialog About GCloud - action - OK")
                    onDismiss()
                }) { Text(stringResource(R.string.btn_ok)) }
            },
            title = { Text(stringResource(R.string.about_gcloud_title)) },
            text = {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Logo
                    Icon(
                        imageVector = getNewGcloudLogo2(),
                        contentDescription = "GCloud Logo",
                        modifier = Modifier.height(80.dp),
                        tint = Color.Unspecified
                    )
                    Spacer(Modifier.height(16.dp))

                    // Description
                    Text(
                        text = stringResource(R.string.about_gcloud_description),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 15.sp,
                        lineHeight = 20.sp
                    )
                    Spacer(Modifier.height(16.dp))

                    // Version (bold)
                    Text(
                        text = stringResource(R.string.about_version_format, "12.2.3", 1112),
                        fontSize = 15.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                    )
                    Spacer(Modifier.height(24.dp))

                    // Social icons Row
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The label comes from a string resource and is also the key
                        // SocialIconButton matches to choose an icon, so the matching drawable
                        // appears only when the resolved text equals one of its literal cases.
                        SocialIconButton(stringResource(R.string.about_gcloud_facebook)) {
                            AnalyticsHelper.logButtonClick(context, "Dialog About GCloud - action - Facebook")
                            // Logging happens before launch; the plain ACTION_VIEW intent leaves
                            // the choice of handling app to the system.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleApp")))
                        }
                        SocialIconButton(stringResource(R.string.about_gcloud_twitter)) {
                            AnalyticsHelper.logButtonClick(context, "Dialog About GCloud - action - Twitter")
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://x.com/ExampleApp")))
                        }
                        SocialIconButton(stringResource(R.string.about_gcloud_instagram)) {
                            AnalyticsHelper.logButtonClick(context, "Dialog About GCloud - action - Instagram")
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampleapp/")))
                        }
                    }
                }
            },
            shape = RoundedCornerShape(28.dp),
            containerColor = MaterialTheme.colorScheme.surface
        )
    }
}

/**
 * Renders one tappable social entry: a round icon with its label underneath.
 */
@Composable
private fun SocialIconButton(label: String, onClick: () -> Unit) {
    // Matching is on the exact label text; any other text, including a translation that differs
    // from these literals, falls back to the launcher foreground drawable.
    val iconRes = when (label) {
        "Facebook" -> R.drawable.ic_facebook
        "X" -> R.drawable.ic_x
        "Instagram" -> R.drawable.ic_instagram
        else -> R.drawable.ic_launcher_foreground
    }
    // Padding comes before clickable, so the 16 dp on each side lies outside the touch target;
    // only the icon circle and label respond to taps.
    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A 44 dp circle around a 28 dp icon leaves 8 dp of background on every side.
        Box(
            modifier = Modifier
                .size(44.dp)
                .background(MaterialTheme.colorScheme.surfaceVariant, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = label,
                modifier = Modifier.size(28.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // The label doubles as the icon's contentDescription, so screen readers and sighted users
        // get the same text.
        Text(
            text = label,
            modifier = Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp
        )
    }
}
