/*
 * Renders the row content of a change-email action: an edit icon, a small gap, then a label. Both
 * the icon and the label take their tint from the accent color of the supplied GradientColors.
 */
package com.obrono.gcloudbackup.presentation.auth.signup.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.theme.GradientColors

/**
 * The colors are fixed when the object is built, so showing a different palette needs a new
 * instance.
 */
internal class VerificationChangeEmailContent(
    private val colors: GradientColors
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = stringResource(R.string.cd_change_email),
            tint = colors.accentColor,
        )
        // The scope parameter is unused, so the enclosing row decides alignment; this 4dp spacer
        // only separates icon from text.
        Spacer(Modifier.width(4.dp))
        Text(
            text = stringResource(R.string.verification_change_email),
            color = colors.accentColor,
            fontSize = 14.sp,
        )
    }
}
