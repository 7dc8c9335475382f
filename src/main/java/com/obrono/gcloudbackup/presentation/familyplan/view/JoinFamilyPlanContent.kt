package com.obrono.gcloudbackup.presentation.familyplan.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.remote.dto.GetFamilyPlanByReferralResponse

/**
 * Grey placeholder blocks shown while the plan details load.
 */
@Composable
internal fun JoinFamilyPlanSkeleton(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        listOf(48.dp, 120.dp, 80.dp, 56.dp).forEach { height ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(height)
                    .background(
                        MaterialTheme.colorScheme.surfaceVariant,
                        RoundedCornerShape(12.dp)
                    )
            )
        }
    }
}

/**
 * The load error, with retry only when the error can be retried.
 */
@Composable
internal fun ErrorState(
    error: String,
    isRetryable: Boolean,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = error,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.error,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(24.dp))
        if (isRetryable) {
            Button(
                onClick = onRetry,
                modifier = Modifier.fillMaxWidth(),
                content = JoinFamilyPlanScreenComposableSingletons.retryLabel
            )
        }
        OutlinedButton(
            onClick = onBack,
            modifier = Modifier.fillMaxWidth(),
            content = JoinFamilyPlanScreenComposableSingletons.errorBackLabel
        )
    }
}

/**
 * An owner whose plan has members can't switch: the members depend on the plan.
 */
@Composable
internal fun OwnerWithMembersContent(
    currentUserName: String?,
    memberCount: Int,
    onBackClick: () -> Unit,
    onCancelSwitch: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Center
    ) {
        JoinFamilyPlanScreenComposableSingletons.ownerWithMembersHeader(this)
        Spacer(Modifier.height(16.dp))
        Text(
            text = stringResource(
                R.string.join_family_plan_owner_with_members_message,
                currentUserName ?: "",
                memberCount
            ),
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(24.dp))
        Button(
            onClick = onCancelSwitch,
            modifier = Modifier.fillMaxWidth(),
            content = JoinFamilyPlanScreenComposableSingletons.keepCurrentPlanLabel
        )
        TextButton(
            onClick = onBackClick,
            modifier = Modifier.fillMaxWidth(),
            content = JoinFamilyPlanScreenComposableSingletons.ownerWarningCancelLabel
        )
    }
}

/**
 * An owner without members may leave their plan for the inviting one.
 */
@Composable
internal fun OwnerWithoutMembersContent(
    currentUserName: String?,
    targetOwnerName: String?,
    onCancel: () -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Center
    ) {
        JoinFamilyPlanScreenComposableSingletons.ownerWithoutMembersHeader(this)
        Spacer(Modifier.height(16.dp))
        Text(
            text = stringResource(
                R.string.join_family_plan_owner_without_members_message,
                currentUserName ?: "",
                targetOwnerName ?: ""
            ),
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(24.dp))
        Button(
            onClick = onCancel,
            modifier = Modifier.fillMaxWidth(),
            content = JoinFamilyPlanScreenComposableSingletons.continueToHomeLabel
        )
        TextButton(
            onClick = onBackClick,
            modifier = Modifier.fillMaxWidth(),
            content = JoinFamilyPlanScreenComposableSingletons.declineJoinLabel
        )
    }
}

/**
 * The inviting plan: owner, plan, seats and storage, with join and decline.
 */
@Composable
internal fun PlanDetailsContent(
    planDetails: GetFamilyPlanByReferralResponse,
    isJoining: Boolean,
    isAlreadyMember: Boolean,
    onJoinClick: () -> Unit,
    onDeclineClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            text = stringResource(R.string.join_family_plan_invited_by, planDetails.owner?.name ?: ""),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )
        planDetails.owner?.email?.let {
            Text(text = it, style = MaterialTheme.typography.bodyMedium)
        }
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                planDetails.plan?.planName?.let {
                    Text(text = it, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                }
                planDetails.plan?.storageCapacityGb?.let {
                    Text(stringResource(R.string.join_family_plan_storage, it))
                }
                planDetails.members?.let {
                    Text(stringResource(R.string.join_family_plan_members, it.current ?: 0, it.maximum ?: 0))
                }
            }
        }
        Button(
            onClick = onJoinClick,
            enabled = !isJoining,
            modifier = Modifier.fillMaxWidth()
        ) {
            PlanDetailsJoinButtonContent(isJoining, isAlreadyMember)
        }
        if (!isAlreadyMember) {
            OutlinedButton(
                onClick = onDeclineClick,
                enabled = !isJoining,
                modifier = Modifier.fillMaxWidth(),
                content = JoinFamilyPlanScreenComposableSingletons.declineLabel
            )
        }
    }
}

/**
 * A member of another plan has to ask its owner to be removed before joining.
 */
@Composable
internal fun ContactOwnerDialog(
    userPlanOwnerName: String,
    targetOwnerName: String,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = JoinFamilyPlanScreenComposableSingletons.contactOwnerDialogTitle,
        text = {
            Text(stringResource(R.string.join_family_plan_contact_owner_message, userPlanOwnerName, targetOwnerName))
        },
        confirmButton = {
            TextButton(onClick = onDismiss) {
                JoinFamilyPlanScreenComposableSingletons.contactOwnerDialogConfirmLabel()
            }
        }
    )
}
