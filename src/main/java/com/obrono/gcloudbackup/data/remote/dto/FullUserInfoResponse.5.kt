package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

class FullUserInfoResponse {


    /**
     * Nested, not inner. Gson can only build these classes without an enclosing instance, so
     * adding `inner` would break deserialization.
     */
    class Data {
        class Machine {
            /**
             * Private with no accessors, so Gson reads and writes the field directly by
             * reflection.
             */
            @SerializedName("flags")
            private var flags: Flags? = null

            @SerializedName("promotion")
            private var promotion: Promotion? = null
            /**
             * Every parameter has a default, so Kotlin also emits a no-arg constructor. Gson calls
             * it, and keys missing from the JSON keep the false/0 defaults. A key sent as explicit
             * null still overwrites the default with null, which is why each type stays nullable.
             */
            data class Flags(
                @SerializedName("flags")
                var flags: Int? = 0,

                @SerializedName("forceResync")
                var forceResync: Boolean? = false,

                @SerializedName("isAndroidDeviceMigrated")
                var isAndroidDeviceMigrated: Boolean? = false,

                @SerializedName("isAutoMigrate")
                var isAutoMigrate: Boolean? = false,

                @SerializedName("isFirstDevice")
                var isFirstDevice: Boolean? = false,

                @SerializedName("isHowItWorksLandPage")
                var isHowItWorksLandPage: Boolean? = false,

                @SerializedName("isHowItWorksSettings")
                var isHowItWorksSettings: Boolean? = false,

                @SerializedName("isIOSDeviceMigrated")
                var isIOSDeviceMigrated: Boolean? = false,

                @SerializedName("isIPhoneDevice")
                var isIPhoneDevice: Boolean? = false,

                @SerializedName("isListFromDB")
                var isListFromDB: Boolean? = false,

                @SerializedName("isMovedToGlacier")
                var isMovedToGlacier: Boolean? = false,

                @SerializedName("isNotRegistered")
                var isNotRegistered: Boolean? = false,

                @SerializedName("isTablet")
                var isTablet: Boolean? = false,

                @SerializedName("isZoolzInvitation")
                var isZoolzInvitation: Boolean? = false,
            )
            /**
             * Shares the defaults rule of Flags, so a missing key keeps false/0.
             */
            data class Promotion(
                @SerializedName("flags")
                var flags: Int? = 0,

                @SerializedName("isPromotion1")
                var isPromotion1: Boolean? = false,
            )
        }
        class User {
            @SerializedName("accountSettings")
            private var accountSettings: String? = null

            /**
             * Long rather than Int, so values above 2,147,483,647 still parse. Gson rejects an
             * out-of-range number for an Int field with a parse error for the whole response.
             */
            @SerializedName("adsBonusSpace")
            private var adsBonusSpace: Long? = null

            /**
             * The annotation string must match the JSON key exactly as the server spells it. The
             * Kotlin property can be renamed freely, but changing this string silently leaves the
             * field null.
             */
            @SerializedName("backUpSettigns")
            private var backUpSettigns: Any? = null

            @SerializedName("bonusSpace")
            private var bonusSpace: Long? = null

            @SerializedName("bonusSpaceFlag")
            private var bonusSpaceFlag: BonusSpaceFlag? = null

            /**
             * As with backUpSettigns, this key string must stay exactly as the server sends it.
             */
            @SerializedName("bounsGiftCode")
            private var bounsGiftCode: Any? = null

            @SerializedName("buildNumber")
            private var buildNumber: Any? = null

            @SerializedName("canInvite")
            private var canInvite: Boolean? = null

            @SerializedName("checkedToken")
            private var checkedToken: Boolean? = null

            @SerializedName("computerName")
            private var computerName: Any? = null

            @SerializedName("countBonusGift")
            private var countBonusGift: Int? = null

            @SerializedName("countExtraBonusPlan")
            private var countExtraBonusPlan: Int? = null

            @SerializedName("countVideosBonus")
            private var countVideosBonus: Int? = null

            @SerializedName("country")
            private var country: String? = null

            @SerializedName("countryCode")
            private var countryCode: Int? = null

            @SerializedName("createDate")
            private var createDate: String? = null

            @SerializedName("deleteDate")
            private var deleteDate: Any? = null

            @SerializedName("email")
            private var email: String? = null

            @SerializedName("email2")
            private var email2: String? = null

            @SerializedName("email3")
            private var email3: String? = null

            @SerializedName("externalID")
            private var externalID: Any? = null

            @SerializedName("extraCapacity")
            private var extraCapacity: Long? = null

            @SerializedName("familyPlan")
            private var familyPlan: FamilyPlan? = null

            @SerializedName("filesInfo")
            private var filesInfo: FilesInfo? = null

            @SerializedName("guid")
            private var guid: String? = null

            @SerializedName("howItWorks")
            private var howItWorks: HowItWorks? = null

            @SerializedName("imei")
            private var imei: Any? = null

            @SerializedName("inviteCode")
            private var inviteCode: String? = null

            @SerializedName("inviteFriendsCount")
            private var inviteFriendsCount: Int? = null

            @SerializedName("inviteFriendsSpace")
            private var inviteFriendsSpace: Long? = null

            @SerializedName("ipAddress")
            private var ipAddress: String? = null

            @SerializedName("isAccountExpired")
            private var isAccountExpired: Boolean? = null

            @SerializedName("isAccountUpgrade")
            private var isAccountUpgrade: Boolean? = null

            @SerializedName("isFirstTimeLogin")
            private var isFirstTimeLogin: Boolean? = null

            @SerializedName("isGifted")
            private var isGifted: Boolean? = null

            @SerializedName("isOffer")
            private var isOffer: Boolean? = null

            @SerializedName("isOfferExpired")
            private var isOfferExpired: Boolean? = null

            @SerializedName("isStackSocial")
            private var isStackSocial: Boolean? = null

            @SerializedName("isSubscribe")
            private var isSubscribe: Boolean? = null

            @SerializedName("isTrail")
            private var isTrail: Boolean? = null

        }
    }
}
