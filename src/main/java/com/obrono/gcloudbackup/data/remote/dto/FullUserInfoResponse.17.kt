package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Holds no fields of its own and serves only to group the nested response types.
 */
class FullUserInfoResponse {
    data class Data(
        @SerializedName("user")
        val user: User?
    ){
        /**
         * Gson leaves user and userFlags null when their keys are absent, so callers must
         * null-check each level.
         */
        data class User(
            @SerializedName("userFlags")
            val userFlags: UserFlags?
            ){
                data class UserFlags(
                    @SerializedName("flagNumber")
                    val flagNumber: Int? = null,
                    @SerializedName("isEmailConfirmed")
                    val isEmailConfirmed: Boolean? = null,
                    @SerializedName("isHardLimitDisabled")
                    val isHardLimitDisabled: Boolean? = null,
                    @SerializedName("isStoreAdd10GB_1")
                    val isStoreAdd10GB1: Boolean? = null,
                    @SerializedName("isStoreAdd10GB_2")
                    val isStoreAdd10GB2: Boolean? = null,
                    @SerializedName("isStoreAdd1GB_1")
                    val isStoreAdd1GB1: Boolean? = null,
                    @SerializedName("isStoreAdd1GB_2")
                    val isStoreAdd1GB2: Boolean? = null,
                    @SerializedName("isStoreAdd1GB_3")
                    val isStoreAdd1GB3: Boolean? = null,
                    @SerializedName("isStoreAdd1GB_4")
                    val isStoreAdd1GB4: Boolean? = null,
                    @SerializedName("isStoreAdd1GB_5")
                    val isStoreAdd1GB5: Boolean? = null,
                    @SerializedName("isStoreAdd4GB_1")
                    val isStoreAdd4GB1: Boolean? = null,
                    @SerializedName("isStoreAdd4GB_2")
                    val isStoreAdd4GB2: Boolean? = null,
                    @SerializedName("isStoreAdd4GB_3")
                    val isStoreAdd4GB3: Boolean? = null,
                    @SerializedName("isStoreAppsBakup")
                    val isStoreAppsBakup: Boolean? = null,
                    @SerializedName("isStoreGift")
                    val isStoreGift: Boolean? = null,
                    @SerializedName("isStoreNotvalid")
                    val isStoreNotvalid: Boolean? = null,
                    @SerializedName("isStorePlan")
                    val isStorePlan: Boolean? = null,
                    @SerializedName("isStoreProtectMoreDevices")
                    val isStoreProtectMoreDevices: Boolean? = null,
                    @SerializedName("isStoreRemoveAds")
                    val isStoreRemoveAds: Boolean? = null,
                    @SerializedName("isStoreUnlimitedLifeTime")
                    val isStoreUnlimitedLifeTime: Boolean? = null,
                    @SerializedName("isStoreUnlimitedMonthly")
                    val isStoreUnlimitedMonthly: Boolean? = null,
                    @SerializedName("isStoreUnlimitedYearly")
                    val isStoreUnlimitedYearly: Boolean? = null,
                    @SerializedName("isStripeAccount")
                    val isStripeAccount: Boolean? = null,
                )
            }
        }

}
