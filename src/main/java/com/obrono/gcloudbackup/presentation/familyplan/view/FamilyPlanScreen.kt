package com.obrono.gcloudbackup.presentation.familyplan.view

import android.text.format.Formatter
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.familyplan.viewmodel.FamilyPlanState
import com.obrono.gcloudbackup.presentation.familyplan.viewmodel.FamilyPlanViewModel

/**
 * The owner's family plan: storage per person, members to remove, and invites while seats are
 * free.
 */
@Composable
fun FamilyPlanScreen(
    navigateBack: () -> Unit,
    viewModel: FamilyPlanViewModel = hiltViewModel()
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    FamilyPlanScaffold(
        state = state,
        isOwnerView = true,
        navigateBack = navigateBack,
        onRetry = viewModel::loadFamilyPlan,
        onInvite = viewModel::shareInviteLink,
        onMemberClick = viewModel::onMemberClick
    )
    val member = state.memberToRemove
    if (state.showRemoveMemberConfirmation && member != null) {
        AlertDialog(
            onDismissRequest = viewModel::dismissRemoveMemberDialog,
            title = { Text(stringResource(R.string.family_plan_remove_member_title)) },
            text = { Text(stringResource(R.string.family_plan_remove_member_message, member.name ?: "")) },
            confirmButton = {
                TextButton(onClick = viewModel::removeMember, enabled = !state.isRemovingMember) {
                    Text(stringResource(R.string.family_plan_remove_member_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = viewModel::dismissRemoveMemberDialog) {
                    Text(stringResource(R.string.dialog_cancel))
                }
            }
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FamilyPlanScaffold(
    state: FamilyPlanState,
    isOwnerView: Boolean,
    navigateBack: () -> Unit,
    onRetry: () -> Unit,
    onInvite: () -> Unit,
    onMemberClick: (com.obrono.gcloudbackup.data.remote.dto.FamilyPlanResponse.Member) -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.family_plan_title)) },
                navigationIcon = {
                    IconButton(onClick = navigateBack, content = JoinFamilyPlanScreenComposableSingletons.backIcon)
                }
            )
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.Center
        ) {
            when {
                state.isLoading -> CircularProgressIndicator()
                state.error != null && state.familyPlanData == null -> ErrorState(
                    error = state.error,
                    isRetryable = true,
                    onRetry = onRetry,
                    onBack = navigateBack
                )
                else -> FamilyPlanContent(state, isOwnerView, onInvite, onMemberClick)
            }
        }
    }
}

@Composable
private fun FamilyPlanContent(
    state: FamilyPlanState,
    isOwnerView: Boolean,
    onInvite: () -> Unit,
    onMemberClick: (com.obrono.gcloudbackup.data.remote.dto.FamilyPlanResponse.Member) -> Unit
) {
    val context = LocalContext.current
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp)
    ) {
        state.error?.let { error ->
            item { Text(text = error, color = MaterialTheme.colorScheme.error) }
        }
        item {
            Text(
                text = stringResource(
                    R.string.family_plan_total_storage,
                    state.familyPlanData?.totalStorage ?: 0L
                ),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
        }
        state.ownerWithColor?.let { owner ->
            item {
                PersonRow(
                    name = owner.owner.name ?: owner.owner.email ?: "",
                    detail = stringResource(R.string.family_plan_owner_label),
                    used = Formatter.formatShortFileSize(context, owner.owner.storageUsed ?: 0L),
                    color = owner.color,
                    percentage = owner.storagePercentage,
                    isCurrentUser = owner.isCurrentUser,
                    onClick = null
                )
            }
        }
        items(state.membersWithColor) { member ->
            PersonRow(
                name = member.member.name ?: member.member.email ?: "",
                detail = member.member.email ?: "",
                used = Formatter.formatShortFileSize(context, member.member.storageUsed ?: 0L),
                color = member.color,
                percentage = member.storagePercentage,
                isCurrentUser = member.isCurrentUser,
                onClick = if (isOwnerView && !member.isCurrentUser) ({ onMemberClick(member.member) }) else null
            )
        }
        if (isOwnerView && state.canInviteMore) {
            item {
                Button(onClick = onInvite, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.family_plan_invite_button))
                }
            }
        }
    }
}

@Composable
private fun PersonRow(
    name: String,
    detail: String,
    used: String,
    color: Color,
    percentage: Float,
    isCurrentUser: Boolean,
    onClick: (() -> Unit)?
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .background(color, CircleShape)
            )
            Spacer(Modifier.size(8.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = if (isCurrentUser) stringResource(R.string.family_plan_you, name) else name,
                    fontWeight = FontWeight.Bold
                )
                if (detail.isNotEmpty()) Text(detail, style = MaterialTheme.typography.bodySmall)
            }
            Text(used, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(8.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .background(MaterialTheme.colorScheme.outline.copy(alpha = 0.2f), RoundedCornerShape(3.dp))
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(percentage.coerceIn(0f, 1f))
                    .height(6.dp)
                    .background(color, RoundedCornerShape(3.dp))
            )
        }
    }
}
