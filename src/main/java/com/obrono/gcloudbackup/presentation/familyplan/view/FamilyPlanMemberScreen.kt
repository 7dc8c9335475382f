package com.obrono.gcloudbackup.presentation.familyplan.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.presentation.familyplan.viewmodel.FamilyPlanViewModel

/**
 * A member's view of the family plan: the same storage overview as the owner's, without remove or
 * invite.
 */
@Composable
fun FamilyPlanMemberScreen(
    navigateBack: () -> Unit,
    viewModel: FamilyPlanViewModel = hiltViewModel()
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    FamilyPlanScaffold(
        state = state,
        isOwnerView = false,
        navigateBack = navigateBack,
        onRetry = viewModel::loadFamilyPlan,
        onInvite = {},
        onMemberClick = {}
    )
}
