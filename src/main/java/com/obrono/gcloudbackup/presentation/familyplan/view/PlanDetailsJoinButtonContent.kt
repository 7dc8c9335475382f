/*
 * Fills the inside of the join button with content chosen from two flags. While a join is running
 * and the user is not yet a member, it shows a small spinner beside the joining text. Otherwise it
 * shows either the continue label or the join label. It is declared on RowScope so the content is
 * laid out inside the caller's button row.
 */
package com.obrono.gcloudbackup.presentation.familyplan.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

@Composable
internal fun RowScope.PlanDetailsJoinButtonContent(isJoining: Boolean, isAlreadyMember: Boolean) {
    // isAlreadyMember takes priority: with both flags true, no spinner is shown and the continue
    // label appears.
    if (isJoining && !isAlreadyMember) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(8.dp))
            // This label uses the same bold style and 7dp vertical padding as the idle label, so
            // the text keeps its size and spacing when the state changes.
            Text(
                text = stringResource(R.string.join_family_plan_joining),
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(vertical = 7.dp),
                fontWeight = FontWeight.Bold,
            )
        }
    } else {
        // Reached when no join is running or the user is already a member. Existing members get
        // the continue string, and everyone else gets the join string.
        Text(
            text = if (isAlreadyMember)
                stringResource(R.string.join_family_plan_continue_button)
            else
                stringResource(R.string.join_family_plan_button),
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.padding(vertical = 7.dp),
            fontWeight = FontWeight.Bold,
        )
    }
}
