/*
 * Holds a single nullable rewardSpace amount, typed as Long.
 */
package com.obrono.gcloudbackup.data.remote.dto

data class AddRewardsSpaceData(
    val rewardSpace: Long?
)
