/*
 * Immutable UI state for joining a family plan through a referral: the plan looked up by referral,
 * join progress and result, membership in this or another plan, a switch confirmation, and
 * navigation flags.
 */
package com.obrono.gcloudbackup.presentation.familyplan.viewmodel

import com.obrono.gcloudbackup.data.remote.dto.GetFamilyPlanByReferralResponse

/**
 * Defaults start in loading with any error treated as retryable and a member count of zero.
 */
data class JoinFamilyPlanState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val planDetails: GetFamilyPlanByReferralResponse? = null,
    val isJoining: Boolean = false,
    val joinSuccess: Boolean = false,
    val isAlreadyMember: Boolean = false,
    val isDifferentPlan: Boolean = false,
    val currentPlanOwnerName: String? = null,
    val showSwitchConfirmation: Boolean = false,
    val isErrorRetryable: Boolean = true,
    val shouldNavigateToOwnerView: Boolean = false,
    val shouldNavigateToMemberView: Boolean = false,
    val isCurrentUserOwner: Boolean = false,
    val currentMemberCount: Int = 0,
    val currentUserName: String? = null
)
