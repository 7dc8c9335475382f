/*
 * Chooses which join-family-plan view to show from the current JoinFamilyPlanState and wires its
 * callbacks either to the view model or to the caller's navigation lambdas. The branches are tried
 * in order: loading, error, the two owner warnings, then plain plan details. If none match, the
 * main area draws nothing. Retry and join go back to the view model, and retry reuses the
 * referralCode passed in. The contact-owner dialog sits after the when, so it is drawn on top of
 * whichever branch matched.
 */
package com.obrono.gcloudbackup.presentation.familyplan.view

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import com.obrono.gcloudbackup.presentation.familyplan.viewmodel.JoinFamilyPlanState
import com.obrono.gcloudbackup.presentation.familyplan.viewmodel.JoinFamilyPlanViewModel

@Suppress(
    "UnusedPrivateMember",
    "ViewModelForwarding"
)
@Composable
internal fun JoinFamilyPlanScreenBody(
    viewModel: com.obrono.gcloudbackup.presentation.familyplan.viewmodel.JoinFamilyPlanViewModel,
    referralCode: String,
    onBackClick: () -> Unit,
    onDeclineClick: () -> Unit,
    uiStateDelegate: State<JoinFamilyPlanState>,
    paddingValues: PaddingValues
) {
    // Read through the delegate so every access observes the current state
    val uiState by uiStateDelegate

    // Only the first true branch renders. For example, a state that is loading and also has an
    // error shows only the skeleton.
    when {
        uiState.isLoading -> com.obrono.gcloudbackup.presentation.familyplan.view.JoinFamilyPlanSkeleton(Modifier.padding(paddingValues))
        
        // Smart casts do not apply to the delegated uiState, so the elvis fallback supplies a
        // non-null String even though this branch already checked error.
        uiState.error != null -> com.obrono.gcloudbackup.presentation.familyplan.view.ErrorState(
            error = uiState.error ?: "",
            isRetryable = uiState.isErrorRetryable,
            onRetry = { viewModel.retry(referralCode) },
            onBack = onBackClick,
            modifier = Modifier.padding(paddingValues)
        )
        
        // An owner asked to switch sees this warning only when currentMemberCount is above zero.
        // For example, a count of 3 lands here, 0 goes to the next branch, and a negative count
        // matches neither owner branch and falls through to plan details.
        uiState.planDetails != null && uiState.showSwitchConfirmation && uiState.isCurrentUserOwner && uiState.currentMemberCount > 0 -> com.obrono.gcloudbackup.presentation.familyplan.view.OwnerWithMembersContent(
            currentUserName = uiState.currentUserName,
            memberCount = uiState.currentMemberCount,
            onBackClick = onBackClick,
            onCancelSwitch = { viewModel.dismissOwnerWarning() },
            modifier = Modifier.padding(paddingValues)
        )
        
        // Unlike the branch above, the back action here is wired to onDeclineClick rather than
        // onBackClick.
        uiState.planDetails != null && uiState.showSwitchConfirmation && uiState.isCurrentUserOwner && uiState.currentMemberCount == 0 -> com.obrono.gcloudbackup.presentation.familyplan.view.OwnerWithoutMembersContent(
            currentUserName = uiState.currentUserName,
            targetOwnerName = uiState.planDetails?.owner?.name,
            onCancel = { viewModel.dismissOwnerWarning() },
            onBackClick = onDeclineClick,
            modifier = Modifier.padding(paddingValues)
        )
        
        // The !! relies on the null check in this condition, because the delegated value cannot be
        // smart cast. Non-owners with a pending switch confirmation also land here, so the details
        // stay visible under the dialog.
        uiState.planDetails != null -> com.obrono.gcloudbackup.presentation.familyplan.view.PlanDetailsContent(
            planDetails = uiState.planDetails!!,
            isJoining = uiState.isJoining,
            isAlreadyMember = uiState.isAlreadyMember,
            onJoinClick = { viewModel.joinPlan() },
            onDeclineClick = onDeclineClick,
            modifier = Modifier.padding(paddingValues)
        )
    }
    
    // Drawn whichever when branch matched. Missing owner names fall back to "Unknown", and
    // dismissing the dialog calls onBackClick.
    if (uiState.showSwitchConfirmation && !uiState.isCurrentUserOwner) {
        com.obrono.gcloudbackup.presentation.familyplan.view.ContactOwnerDialog(
            userPlanOwnerName = uiState.currentPlanOwnerName ?: "Unknown",
            targetOwnerName = uiState.planDetails?.owner?.name ?: "Unknown",
            onDismiss = onBackClick
        )
    }
}
