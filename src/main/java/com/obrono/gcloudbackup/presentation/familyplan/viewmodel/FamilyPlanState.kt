/*
 * Immutable UI state for the family plan screen: loading and error, the plan response with
 * color-tagged owner and members, the invite link, and the flow that confirms and performs removal
 * of one member.
 */
package com.obrono.gcloudbackup.presentation.familyplan.viewmodel

import com.obrono.gcloudbackup.data.remote.dto.FamilyPlanResponse

/**
 * Defaults describe the first render: still loading, no plan data, not owner, nothing to remove.
 */
data class FamilyPlanState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val familyPlanData: FamilyPlanResponse? = null,
    val isFamilyPlanOwner: Boolean = false,
    val currentUserId: String? = null,
    val ownerWithColor: OwnerWithColor? = null,
    val membersWithColor: List<MemberWithColor> = emptyList(),
    val familyLink: String? = null,
    val canInviteMore: Boolean = false,
    val showRemoveMemberConfirmation: Boolean = false,
    val memberToRemove: FamilyPlanResponse.Member? = null,
    val isRemovingMember: Boolean = false
)
