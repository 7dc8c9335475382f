/*
 * Describes the family plan payload as Gson reads it from JSON. Every property is nullable and
 * defaults to null, so a missing key leaves the property null. Owner, Member and Invite hold the
 * nested objects, and the plan's own id arrives under the key "family_plan", not "id".
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Family Plan Response DTOs
 */

data class FamilyPlanResponse(
    @SerializedName("id")
    val id: Long? = null,

    @SerializedName("owner")
    val owner: Owner? = null,

    @SerializedName("family_plan")
    val familyPlanId: Int? = null,

    @SerializedName("referral_code")
    val referralCode: String? = null,

    @SerializedName("members")
    val members: List<Member>? = null,

    @SerializedName("invites")
    val invites: List<Invite>? = null,

    @SerializedName("total_storage")
    val totalStorage: Long? = null,

    @SerializedName("used_storage")
    val usedStorage: Long? = null,

    @SerializedName("max_members")
    val maxMembers: Int? = null,

    @SerializedName("plan_type")
    val planType: String? = null
) {
    /**
     * Owner uses the same six keys as Member. Storage is a Long count, and the join date stays an
     * unparsed string.
     */
    data class Owner(
        @SerializedName("id")
        val id: String? = null,

        @SerializedName("name")
        val name: String? = null,

        @SerializedName("email")
        val email: String? = null,

        @SerializedName("storage_used")
        val storageUsed: Long? = null,

        @SerializedName("join_date")
        val joinDate: String? = null,

        @SerializedName("status")
        val status: String? = null
    )

    /**
     * The invited user is a numeric id rather than a nested object. The date key is "createdate",
     * with no underscore, unlike "join_date".
     */
    data class Invite(
        @SerializedName("id")
        val id: Long? = null,

        @SerializedName("target_user")
        val targetUser: Long? = null,

        @SerializedName("createdate")
        val createDate: String? = null
    )

    /**
     * Each item in the members list. The id is a string here but a Long on the plan and on
     * invites.
     */
    data class Member(
        @SerializedName("id")
        val id: String? = null,

        @SerializedName("name")
        val name: String? = null,

        @SerializedName("email")
        val email: String? = null,

        @SerializedName("storage_used")
        val storageUsed: Long? = null,

        @SerializedName("join_date")
        val joinDate: String? = null,

        @SerializedName("status")
        val status: String? = null
    )
}
