package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class FullUserInfoResponse(
    @SerializedName("data") val data: Data
) {
    data class Data(
        @SerializedName("user") val user: User
    ) {
        /**
         * Gson creates this without running its constructor, since email and fullName have no
         * defaults. A missing "email" or "fullname" key therefore leaves null in a non-null
         * property, and the Boolean? fields are null, not their defaults, when absent.
         */
        data class User(
                @SerializedName("darkTheme") val darkTheme: Boolean? = null,
                @SerializedName("email") val email: String,
                @SerializedName("fullname") val fullName: String,
                @SerializedName("isAutoRenew") val autoRenew: Boolean? = null,
                @SerializedName("IsAvatarUploaded")
                val isAvatarUploaded: Boolean? = null,
                @SerializedName("paypalAccountVerified")
                val paypalAccountVerified: Boolean? = null,
        ) {
            /**
             * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps
             * 0L for keys missing from the JSON. An explicit JSON null still stores null. Keys "0"
             * to "5" map to x0 to x5 because identifiers cannot start with a digit.
             */
            data class RewardsSpace(
                @SerializedName("0") var x0: Long? = 0L,
                @SerializedName("1") var x1: Long? = 0L,
                @SerializedName("2") var x2: Long? = 0L,
                @SerializedName("3") var x3: Long? = 0L,
                @SerializedName("4") var x4: Long? = 0L,
                @SerializedName("5") var x5: Long? = 0L
            )

            /**
             * Same rule as above: absent keys stay 0 or false, but an explicit null becomes null,
             * so read these with a fallback.
             */
            data class UserFlags(
                @SerializedName("flagNumber") var flagNumber: Int? = 0,
                @SerializedName("isEmailConfirmed") var isEmailConfirmed: Boolean? = false,
                @SerializedName("isHardLimitDisabled") var isHardLimitDisabled: Boolean? = false,
                @SerializedName("isStoreAdd10GB_1") var isStoreAdd10GB1: Boolean? = false,
                @SerializedName("isStoreAdd10GB_2") var isStoreAdd10GB2: Boolean? = false,
                @SerializedName("isStoreAdd1GB_1") var isStoreAdd1GB1: Boolean? = false,
                @SerializedName("isStoreAdd1GB_2") var isStoreAdd1GB2: Boolean? = false,
                @SerializedName("isStoreAdd1GB_3") var isStoreAdd1GB3: Boolean? = false,
                @SerializedName("isStoreAdd1GB_4") var isStoreAdd1GB4: Boolean? = false,
                @SerializedName("isStoreAdd1GB_5") var isStoreAdd1GB5: Boolean? = false,
                @SerializedName("isStoreAdd4GB_1") var isStoreAdd4GB1: Boolean? = false,
                @SerializedName("isStoreAdd4GB_2") var isStoreAdd4GB2: Boolean? = false,
                @SerializedName("isStoreAdd4GB_3") var isStoreAdd4GB3: Boolean? = false,
                @SerializedName("isStoreAppsBakup") var isStoreAppsBakup: Boolean? = false,
                @SerializedName("isStoreGift") var isStoreGift: Boolean? = false,
                @SerializedName("isStoreNotvalid") var isStoreNotvalid: Boolean? = false,
                @SerializedName("isStorePlan") var isStorePlan: Boolean? = false,
                @SerializedName("isStoreProtectMoreDevices") var isStoreProtectMoreDevices: Boolean? = false,
                @SerializedName("isStoreRemoveAds") var isStoreRemoveAds: Boolean? = false,
                @SerializedName("isStoreUnlimitedLifeTime") var isStoreUnlimitedLifeTime: Boolean? = false,
                @SerializedName("isStoreUnlimitedMonthly") var isStoreUnlimitedMonthly: Boolean? = false,
                @SerializedName("isStoreUnlimitedYearly") var isStoreUnlimitedYearly: Boolean? = false,
                @SerializedName("isStripeAccount") var isStripeAccount: Boolean? = false,
            )
        }
    }
}
