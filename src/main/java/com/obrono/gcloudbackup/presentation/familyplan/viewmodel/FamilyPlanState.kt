package com.obrono.gcloudbackup.presentation.familyplan.viewmodel

import com.obrono.gcloudbackup.data.remote.dto.FamilyPlanResponse

/**
 * Immutable screen state, updated through copy(); the defaults describe the first frame: loading,
 * no error, no plan data, and no invite rights.
 */
data class FamilyPlanState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val familyPlan: FamilyPlanResponse? = null,
    val isCurrentUserOwner: Boolean = false,
    val currentUserId: String? = null,
    val ownerWithColor: OwnerWithColor? = null,
    val membersWithColors: List<MemberWithColor> = emptyList(),
    val inviteLink: String? = null,
    val canInviteMore: Boolean = false,
    val showRemoveMemberDialog: Boolean = false,
    val memberToRemove: FamilyPlanResponse.Member? = null,
    val isRemoving: Boolean = false
)
