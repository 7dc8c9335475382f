/*
 * Holds the plan owner with its display colour and storage percentage; isCurrentUser also defaults
 * to false.
 */
package com.obrono.gcloudbackup.presentation.familyplan.viewmodel

import androidx.compose.ui.graphics.Color
import com.obrono.gcloudbackup.data.remote.dto.FamilyPlanResponse

data class OwnerWithColor(
    val owner: FamilyPlanResponse.Owner,
    val color: Color,
    val storagePercentage: Float,
    val isCurrentUser: Boolean = false
)
