/*
 * Draws a back-arrow icon button that passes clicks straight to the caller's onBackClick and
 * labels the icon with the back string for accessibility services.
 */
package com.obrono.gcloudbackup.presentation.familyplan.view

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

@Suppress(
    "UnusedPrivateMember"
)
@Composable
internal fun JoinFamilyPlanBackButton(
    onBackClick: () -> Unit
) {
    IconButton(onClick = onBackClick) { 
        Icon(
            painter = painterResource(id = R.drawable.family_plan_ic_arrow),
            contentDescription = stringResource(R.string.back),
        )
    }
}
