/*
 * Holds the fixed composable content for the join-family-plan screen as values of one object, so
 * each lambda is created once and every read returns the same instance. Callers pass these values
 * into title, icon, header and button-label parameters. Some values alias content defined
 * elsewhere, and the rest build an Icon or Text inline from string resources. None take arguments
 * or hold state, so they can be read in any order.
 */
package com.obrono.gcloudbackup.presentation.familyplan.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

@Suppress("ktlint:standard:function-naming")
internal object JoinFamilyPlanScreenComposableSingletons {
    /**
     * Only forwards a value defined outside this object, so reading title yields that same
     * content.
     */
    internal val title: @Composable () -> Unit =
        JoinFamilyPlanTitleContent
    /**
     * The description comes from a string resource so that screen readers announce the arrow, and
     * the AutoMirrored icon flips in right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.cd_navigate),
            )
        }
    /**
     * The RowScope receiver lets this fit row-scoped slots such as Material3 button content, and
     * the ColumnScope values below fit column slots in the same way.
     */
    internal val errorBackLabel: @Composable (RowScope.()
    -> Unit) =
        JoinFamilyPlanErrorBackLabelContent
    internal val contactOwnerDialogTitle: @Composable () -> Unit =
        JoinFamilyPlanContactOwnerTitleContent
    internal val contactOwnerDialogConfirmLabel: @Composable () -> Unit =
        JoinFamilyPlanContactOwnerConfirmContent
    internal val ownerWithMembersHeader: @Composable (ColumnScope.()
    -> Unit) =
        JoinFamilyPlanOwnerWithMembersHeaderContent
    internal val ownerWithoutMembersHeader: @Composable (ColumnScope.()
    -> Unit) =
        JoinFamilyPlanOwnerWithoutMembersHeaderContent
    internal val keepCurrentPlanLabel: @Composable (RowScope.()
    -> Unit) =
        JoinFamilyPlanKeepCurrentLabelContent
    internal val ownerWarningCancelLabel: @Composable (RowScope.()
    -> Unit) =
        JoinFamilyPlanOwnerWarningCancelLabelContent
    internal val joinSuccessHeader: @Composable (ColumnScope.()
    -> Unit) =
        JoinFamilyPlanSuccessHeaderContent
    internal val nonMemberHeader: @Composable (ColumnScope.()
    -> Unit) =
        FamilyPlanNonMemberHeaderContent
    internal val goToStoreLabel: @Composable (RowScope.()
    -> Unit) =
        FamilyPlanGoToStoreLabelContent
    /**
     * This is plain Text in the default style, unlike the bold bodyLarge labels that follow.
     */
    internal val declineLabel: @Composable (RowScope.()
    -> Unit) =
        @Composable {
            Text(stringResource(R.string.family_plan_decline_button))
        }
    internal val retryLabel: @Composable (RowScope.()
    -> Unit) =
        @Composable {
            // The 8.dp vertical padding adds 16.dp of height around the text, and
            // continueToHomeLabel repeats the same styling.
            Text(
                text = stringResource(R.string.family_plan_retry),
                modifier = Modifier.padding(vertical = 8.dp),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    internal val continueToHomeLabel: @Composable (RowScope.()
    -> Unit) =
        @Composable {
            Text(
                text = stringResource(R.string.family_plan_continue_to_home),
                modifier = Modifier.padding(vertical = 8.dp),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    internal val declineJoinLabel: @Composable (RowScope.()
    -> Unit) =
        @Composable {
            // Its 7.dp padding gives 14.dp of total vertical space, 2.dp less than the retry and
            // continue labels.
            Text(
                text = stringResource(R.string.join_family_plan_decline),
                modifier = Modifier.padding(vertical = 7.dp),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
}
