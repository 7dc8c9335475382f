/*
 * Request body with one reward type code; with no SerializedName, the property name is its JSON
 * key.
 */
package com.obrono.gcloudbackup.data.remote.dto

data class RewardsRequestModel(
    val reward_type: Int
)
