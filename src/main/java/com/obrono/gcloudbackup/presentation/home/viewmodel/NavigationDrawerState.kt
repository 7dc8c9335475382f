/*
 * Holds everything the navigation drawer shows as one data class with only val fields, so any
 * change means building a new instance, for example with copy().
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse

/**
 * The defaults describe the state before any data arrives: isLoading is true, email and name are
 * empty, both storage values are zero, and there is no plan or error.
 */
data class NavigationDrawerState(
    val email: String = "",
    val name: String = "",
    val storageUsed: Float = 0f,
    val storageTotal: Float = 0f,
    val planId: Int? = null,
    val isLoading: Boolean = true,
    val error: String? = null,
    val lastBackupFormatted: String = "No backup yet",
    val hasColdStorage: Boolean = false,
    val hasFamilyPlan: Boolean = false,
    val isFamilyPlanOwner: Boolean = false,
    val familyPlanData: FullUserInfoResponse.Data.User.FamilyPlan? = null
)
