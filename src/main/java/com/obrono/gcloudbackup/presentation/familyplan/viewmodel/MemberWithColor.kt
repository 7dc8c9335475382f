/*
 * Pairs a family plan member with its display colour and storage percentage; the current-user flag
 * defaults to false.
 */
package com.obrono.gcloudbackup.presentation.familyplan.viewmodel

import androidx.compose.ui.graphics.Color
import com.obrono.gcloudbackup.data.remote.dto.FamilyPlanResponse

data class MemberWithColor(
    val member: FamilyPlanResponse.Member,
    val color: Color,
    val storagePercentage: Float,
    val isCurrentUser: Boolean = false
)
