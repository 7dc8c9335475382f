/*
 * Serializes the member's integer ID under the snake_case JSON key member_id.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class RemoveMemberRequest(
    @SerializedName("member_id")
    val memberId: Int
)
