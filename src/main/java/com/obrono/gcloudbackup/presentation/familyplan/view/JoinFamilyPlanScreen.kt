package com.obrono.gcloudbackup.presentation.familyplan.view

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.presentation.familyplan.viewmodel.JoinFamilyPlanViewModel

/**
 * Invitation to a family plan by referral code. The outcome goes to the callbacks: joined
 * (onAccept), already the owner (onOwner) or a member (onMember) of this plan, or declined.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JoinFamilyPlanScreen(
    referralCode: String,
    onBack: () -> Unit,
    onAccept: () -> Unit,
    onOwner: () -> Unit,
    onMember: () -> Unit,
    onDecline: () -> Unit,
    viewModel: JoinFamilyPlanViewModel = hiltViewModel()
) {
    val uiStateDelegate = viewModel.uiState.collectAsStateWithLifecycle()
    val uiState by uiStateDelegate

    LaunchedEffect(referralCode) {
        viewModel.loadPlanDetails(referralCode)
    }
    LaunchedEffect(uiState.joinSuccess) {
        if (uiState.joinSuccess) onAccept()
    }
    LaunchedEffect(uiState.shouldNavigateToOwnerView, uiState.shouldNavigateToMemberView) {
        if (uiState.shouldNavigateToOwnerView) onOwner()
        else if (uiState.shouldNavigateToMemberView) onMember()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = JoinFamilyPlanScreenComposableSingletons.title,
                navigationIcon = { JoinFamilyPlanBackButton(onBack) }
            )
        }
    ) { paddingValues ->
        JoinFamilyPlanScreenBody(viewModel, referralCode, onBack, onDecline, uiStateDelegate, paddingValues)
    }
}
