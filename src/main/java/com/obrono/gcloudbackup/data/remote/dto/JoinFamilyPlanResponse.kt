/*
 * Maps the JSON reply to a join request. Gson fills the top-level fields and three nested objects
 * from snake_case keys, and every field is nullable.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class JoinFamilyPlanResponse(
    @SerializedName("message") val message: String? = null,
    @SerializedName("referral_code") val referralCode: String? = null,
    @SerializedName("owner") val owner: Owner? = null,
    @SerializedName("your_new_plan") val yourNewPlan: YourNewPlan? = null,
    @SerializedName("members") val members: Members? = null,
    @SerializedName("joined_date") val joinedDate: String? = null
) {
    data class Owner(
        @SerializedName("name") val name: String? = null,
        @SerializedName("email") val email: String? = null
    )

    /**
     * Capacity arrives as a whole number of gigabytes.
     */
    data class YourNewPlan(
        @SerializedName("plan_name") val planName: String? = null,
        @SerializedName("storage_capacity_gb") val storageCapacityGb: Int? = null
    )

    /**
     * Member counts, current against maximum, each null when absent.
     */
    data class Members(
        @SerializedName("current") val current: Int? = null,
        @SerializedName("maximum") val maximum: Int? = null
    )
}
