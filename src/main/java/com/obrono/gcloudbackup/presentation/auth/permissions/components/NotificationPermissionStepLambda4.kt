/*
 * Lays out the notification step's benefit list as animated-visibility content: a full-width
 * column of three entries built from string resources.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

/**
 * With spacedBy(12.dp), gaps go only between neighbouring children, so the three items get two
 * 12dp gaps and none at the top or bottom.
 */
internal val NotificationPermissionStepLambda4: @Composable AnimatedVisibilityScope.() -> Unit = {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Each string is resolved here before it is handed to BenefitItem, so a change of locale
        // recomposes with the new text.
        BenefitItem(stringResource(R.string.permission_wizard_notification_benefit_1))
        BenefitItem(stringResource(R.string.permission_wizard_notification_benefit_2))
        BenefitItem(stringResource(R.string.permission_wizard_notification_benefit_3))
    }
}
