/*
 * Holds a family-plan response fetched by referral code, which Gson fills through the
 * SerializedName keys into one top-level class and four nested groups. Every field is nullable, so
 * callers must handle missing values.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor. Keys missing from
 * the JSON therefore keep their defaults, but an explicit JSON null still sets null.
 */
data class GetFamilyPlanByReferralResponse(
    @SerializedName("referral_code")
    val referralCode: String? = null,

    @SerializedName("owner")
    val owner: Owner? = null,

    @SerializedName("plan")
    val plan: Plan? = null,

    @SerializedName("members")
    val members: Members? = null,

    @SerializedName("storage")
    val storage: Storage? = null,

    @SerializedName("status")
    val status: String? = null,

    @SerializedName("can_join")
    val canJoin: Boolean? = false,

    @SerializedName("created_date")
    val createdDate: String? = null
) {
    data class Owner(
        @SerializedName("name")
        val name: String? = null,

        @SerializedName("email")
        val email: String? = null
    )

    data class Plan(
        @SerializedName("plan_name")
        val planName: String? = null,

        @SerializedName("storage_capacity_gb")
        val storageCapacityGb: Int? = null,

        @SerializedName("is_family")
        val isFamily: Boolean? = false
    )

    /**
     * These counts are stored as received, and availableSlots is not computed from current and
     * maximum.
     */
    data class Members(
        @SerializedName("current")
        val current: Int? = 0,

        @SerializedName("maximum")
        val maximum: Int? = 0,

        @SerializedName("available_slots")
        val availableSlots: Int? = 0
    )

    /**
     * usagePercentage comes straight from the response and is not derived from usedGb and totalGb.
     */
    data class Storage(
        @SerializedName("used_gb")
        val usedGb: Double? = 0.0,

        @SerializedName("total_gb")
        val totalGb: Double? = 0.0,

        @SerializedName("available_gb")
        val availableGb: Double? = 0.0,

        @SerializedName("usage_percentage")
        val usagePercentage: Double? = 0.0
    )
}
