/*
 * Carries a success flag, an optional message and an optional AddRewardsSpaceData payload.
 */
package com.obrono.gcloudbackup.data.remote.dto

data class AddRewardsSpaceResponse(
    val result: Boolean,
    val message: String?,
    val data: AddRewardsSpaceData?
)
