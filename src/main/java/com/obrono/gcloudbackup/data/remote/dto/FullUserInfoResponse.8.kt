package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Empty holder that only groups the nested response types; it has no fields, so Gson reading JSON
 * into it would skip every key.
 */
class FullUserInfoResponse {

    /**
     * Kotlin nested classes hold no reference to an outer instance, so Gson can build Data and its
     * members without creating the enclosing class first.
     */
    class Data {

        data class User(
            @SerializedName("accountSettings")
            val accountSettings: String?,
            @SerializedName("adsBonusSpace")
            val adsBonusSpace: Long?,
            @SerializedName("backUpSettigns")
            val backUpSettigns: Any?,
            @SerializedName("bonusSpace")
            val bonusSpace: Long?,
            @SerializedName("bonusSpaceFlag")
            val bonusSpaceFlag: BonusSpaceFlag?,
            @SerializedName("bounsGiftCode")
            val bounsGiftCode: Any?,
            @SerializedName("buildNumber")
            val buildNumber: Any?,
            @SerializedName("canInvite")
            val canInvite: Boolean?,
            @SerializedName("checkedToken")
            val checkedToken: Boolean?,
            @SerializedName("computerName")
            val computerName: Any?,
            @SerializedName("countBonusGift")
            val countBonusGift: Int?,
            @SerializedName("countExtraBonusPlan")
            val countExtraBonusPlan: Int?,
            @SerializedName("countVideosBonus")
            val countVideosBonus: Int?,
            @SerializedName("country")
            val country: String?,
            @SerializedName("countryCode")
            val countryCode: Int?,
            @SerializedName("createDate")
            val createDate: String?,
            @SerializedName("deleteDate")
            val deleteDate: Any?,
            @SerializedName("email")
            val email: String?,
            @SerializedName("email2")
            val email2: String?,
            @SerializedName("email3")
            val email3: String?,
            @SerializedName("externalID")
            val externalID: Any?,
            @SerializedName("extraCapacity")
            val extraCapacity: Long?,
            @SerializedName("familyPlan")
            val familyPlan: FamilyPlan?,
            @SerializedName("filesInfo")
            val filesInfo: FilesInfo?,
            @SerializedName("guid")
            val guid: String?,
            @SerializedName("howItWorks")
            val howItWorks: HowItWorks?,
            @SerializedName("imei")
            val imei: Any?,
            @SerializedName("inviteCode")
            val inviteCode: String?,
            @SerializedName("inviteFriendsCount")
            val inviteFriendsCount: Int?,
            @SerializedName("inviteFriendsSpace")
            val inviteFriendsSpace: Long?,
            @SerializedName("ipAddress")
            val ipAddress: String?,
            @SerializedName("isAccountExpired")
            val isAccountExpired: Boolean?,
            @SerializedName("isAccountUpgrade")
            val isAccountUpgrade: Boolean?,
            @SerializedName("isFirstTimeLogin")
            val isFirstTimeLogin: Boolean?,
            @SerializedName("isGifted")
            val isGifted: Boolean?,
            @SerializedName("isOffer")
            val isOffer: Boolean?,
            @SerializedName("isOfferExpired")
            val isOfferExpired: Boolean?,
            @SerializedName("isStackSocial")
            val isStackSocial: Boolean?,
            @SerializedName("isSubscribe")
            val isSubscribe: Boolean?,
            @SerializedName("isTrail")
            val isTrail: Boolean?,
            @SerializedName("isZoolzActivated")
            val isZoolzActivated: Boolean?,
            @SerializedName("lastDownloadDT")
            val lastDownloadDT: Any?,
            @SerializedName("lastLoginAttemptDT")
            val lastLoginAttemptDT: String?,
            @SerializedName("lastLoginTryDt")
            val lastLoginTryDt: Any?,
            @SerializedName("latestBackupDate")
            val latestBackupDate: String?,
            @SerializedName("licenceKey")
            val licenceKey: Any?,
            @SerializedName("loginID")
            val loginID: Any?,
            @SerializedName("loginMethod")
            val loginMethod: Int?,
            @SerializedName("mobileNo")
            val mobileNo: Any?,
            @SerializedName("mobilesLimit")
            val mobilesLimit: Int?,
            @SerializedName("name")
            val name: String?,
            @SerializedName("plan")
            val plan: Plan?,
            @SerializedName("productID")
            val productID: String?,
            @SerializedName("purchaseToken")
            val purchaseToken: String?,
            @SerializedName("redeemed_rewards")
            val redeemedRewards: List<Int>?,
            @SerializedName("referralCode")
            val referralCode: String?,
            @SerializedName("referralCodeSource")
            val referralCodeSource: Any?,
            @SerializedName("referralsCount")
            val referralsCount: Int?,
            @SerializedName("regEndDate")
            val regEndDate: String?,
            @SerializedName("resetBonusFlags")
            val resetBonusFlags: Boolean?,
            @SerializedName("rewardsSpace")
            val rewardsSpace: RewardsSpace?,
            @SerializedName("rootedDate")
            val rootedDate: String?,
            @SerializedName("signinLink")
            val signinLink: String?,
            @SerializedName("sn")
            val sn: Any?,
            @SerializedName("state")
            val state: Int?,
            @SerializedName("subscribeDate")
            val subscribeDate: Any?,
            @SerializedName("totalCapacity")
            val totalCapacity: Long?,
            @SerializedName("totalExtraBonusPlanCapacity")
            val totalExtraBonusPlanCapacity: Long?,
            @SerializedName("totalVideosBonus")
            val totalVideosBonus: Long?,
            @SerializedName("tryCounter")
            val tryCounter: Int?,
            @SerializedName("usedSpace")
            val usedSpace: Long?,
            @SerializedName("userFlags")
            val userFlags: UserFlags?,
            @SerializedName("userStatus")
            val userStatus: Int?,
            @SerializedName("userTimeZone")
            val userTimeZone: Int?,
            @SerializedName("userid")
            val userid: Int?,
            @SerializedName("winVersion")
            val winVersion: Any?
        )

        /**
         * The properties are private with no accessors, so code outside this class cannot read
         * them. Gson still writes them, because reflection ignores Kotlin visibility.
         */
        data class BonusSpaceFlag(
            @SerializedName("Ma28MBBySettingsService")
            private val Ma28MBBySettingsService: Boolean?,
            @SerializedName("MaSpaceFlagReset")
            private val MaSpaceFlagReset: Boolean?,
            @SerializedName("MaFreeSpace4LoggedIn")
            private val MaFreeSpace4LoggedIn: Boolean?,
            @SerializedName("MaSpaceFlagCheck")
            private val MaSpaceFlagCheck: Boolean?,
            @SerializedName("MaFreeSpace4LoggedInByWeb")
            private val MaFreeSpace4LoggedInByWeb: Boolean?
        )

        /**
         * Has the same keys and shape as Plan but is a separate type, so values of one cannot be
         * passed where the other is expected.
         */
        data class FamilyPlan(
            @SerializedName("planName")
            private val planName: String?,
            @SerializedName("planID")
            private val planID: Int?,
            @SerializedName("orderID")
            private val orderID: String?
        )

        /**
         * Each size and count is an Int, so a JSON value above 2147483647, such as a byte total
         * past roughly 2 GB, fails the whole parse instead of being clamped. The "SMSSize" and
         * "SMSCount" keys map to the sMSSize and sMSCount properties.
         */
        data class FilesInfo(
            @SerializedName("videoFilesSize")
            private val videoFilesSize: Int?,
            @SerializedName("photoFilesSize")
            private val photoFilesSize: Int?,
            @SerializedName("contactSize")
            private val contactSize: Int?,
            @SerializedName("musicFilesSize")
            private val musicFilesSize: Int?,
            @SerializedName("documentFilesSize")
            private val documentFilesSize: Int?,
            @SerializedName("SMSSize")
            private val sMSSize: Int?,
            @SerializedName("videoFilesCount")
            private val videoFilesCount: Int?,
            @SerializedName("photoFilesCount")
            private val photoFilesCount: Int?,
            @SerializedName("contactCount")
            private val contactCount: Int?,
            @SerializedName("musicFilesCount")
            private val musicFilesCount: Int?,
            @SerializedName("documentFilesCount")
            private val documentFilesCount: Int?,
            @SerializedName("SMSCount")
            private val sMSCount: Int?
        )

        /**
         * The list may itself be null, and so may any element, because the JSON can hold a null
         * entry inside the array.
         */
        data class HowItWorks(
            @SerializedName("videos")
            private val videos: List<Video?>?
        ) {
            // The banner and video values stay as raw strings; nothing here decodes them.
            // rewardSize is a Long while rewardId and period are Int, so only rewardSize can
            // exceed the Int range.
            data class Video(
                @SerializedName("isPopular")
                private val isPopular: Boolean?,
                @SerializedName("canRedeem")
                private val canRedeem: Boolean?,
                @SerializedName("banner2xBase64")
                private val banner2xBase64: String?,
                @SerializedName("banner3xBase64")
                private val banner3xBase64: String?,
                @SerializedName("bannerBase64")
                private val bannerBase64: String?,
                @SerializedName("subtitle")
                private val subtitle: String?,
                @SerializedName("video2xBase64")
                private val video2xBase64: String?,
                @SerializedName("video3xBase64")
                private val video3xBase64: String?,
                @SerializedName("videoBase64")
                private val videoBase64: String?,
                @SerializedName("rewardId")
                private val rewardId: Int?,
                @SerializedName("period")
                private val period: Int?,
                @SerializedName("rewardSize")
                private val rewardSize: Long?,
                @SerializedName("title")
                private val title: String?
            )
        }

        /**
         * Same fields as FamilyPlan; a missing "plan" key leaves User.plan null rather than an
         * empty Plan.
         */
        data class Plan(
            @SerializedName("planName")
            private val planName: String?,
            @SerializedName("planID")
            private val planID: Int?,
            @SerializedName("orderID")
            private val orderID: String?
        )

        /**
         * The element type is Any?, so each entry arrives in Gson's generic form: a map for an
         * object and a Double for a number.
         */
        data class RewardsSpace(
            @SerializedName("applied")
            private val applied: List<Any?>?,
            @SerializedName("ready")
            private val ready: List<Any?>?,
            @SerializedName("pending")
            private val pending: List<Any?>?
        )

        data class UserFlags(
            @SerializedName("life-time")
            private val lifetime: Boolean?,
            @SerializedName("highDiscount")
            private val highDiscount: Boolean?,
            @SerializedName("blackFriday")
            private val blackFriday: Boolean?,
            @SerializedName("sale3500bonus")
            private val sale3500bonus: Boolean?,
            @SerializedName("remove-ad")
            private val removeAd: Boolean?,
            @SerializedName("spaceBonus")
            private val spaceBonus: Boolean?,
            @SerializedName("onPause")
            private val onPause: Boolean?
        )
    }
}
