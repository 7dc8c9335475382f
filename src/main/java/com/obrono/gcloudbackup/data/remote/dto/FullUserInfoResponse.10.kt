package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * This is the top of the parsed reply. Reaching the user takes two nullable hops, data and then
 * data.user. A reply with no "data" key still parses, with everything below it left null.
 */
data class FullUserInfoResponse(

        @SerializedName("data")
        var data: Data? = null

) {
    /**
     * This wrapper only holds the user. A payload whose "data" object lacks a "user" key gives a
     * non-null Data whose user is null.
     */
    data class Data(
            @SerializedName("user")
            var user: User? = null
    ) {
        /**
         * Every property is nullable with a null default, so the class has a no-argument
         * constructor that Gson can call. Keys absent from the JSON, and keys sent as JSON null,
         * both leave the property null, so every read needs a null check. The SerializedName
         * string, not the Kotlin name, sets the JSON key: a property can be renamed freely, but
         * changing the annotation text makes that field silently stay null. Keys such as
         * "backUpSettigns", "bounsGiftCode" and "redeemed_rewards" have to match the payload
         * exactly as written here.
         */
        data class User(
                @SerializedName("accountSettings")
                var accountSettings: String? = null,
                @SerializedName("adsBonusSpace")
                var adsBonusSpace: Long? = null,
                @SerializedName("backUpSettigns")
                var backUpSettigns: Any? = null,
                @SerializedName("bonusSpace")
                var bonusSpace: Long? = null,
                @SerializedName("bonusSpaceFlag")
                var bonusSpaceFlag: BonusSpaceFlag? = null,
                @SerializedName("bounsGiftCode")
                var bounsGiftCode: Any? = null,
                @SerializedName("buildNumber")
                var buildNumber: Any? = null,
                @SerializedName("canInvite")
                var canInvite: Boolean? = null,
                @SerializedName("checkedToken")
                var checkedToken: Boolean? = null,
                @SerializedName("computerName")
                var computerName: Any? = null,
                @SerializedName("countBonusGift")
                var countBonusGift: Int? = null,
                @SerializedName("countExtraBonusPlan")
                var countExtraBonusPlan: Int? = null,
                @SerializedName("countVideosBonus")
                var countVideosBonus: Int? = null,
                @SerializedName("country")
                var country: String? = null,
                @SerializedName("countryCode")
                var countryCode: Int? = null,
                @SerializedName("createDate")
                var createDate: String? = null,
                @SerializedName("deleteDate")
                var deleteDate: Any? = null,
                @SerializedName("email")
                var email: String? = null,
                @SerializedName("email2")
                var email2: String? = null,
                @SerializedName("email3")
                var email3: String? = null,
                @SerializedName("externalID")
                var externalID: Any? = null,
                @SerializedName("extraCapacity")
                var extraCapacity: Long? = null,
                @SerializedName("familyPlan")
                var familyPlan: FamilyPlan? = null,
                @SerializedName("filesInfo")
                var filesInfo: FilesInfo? = null,
                @SerializedName("guid")
                var guid: String? = null,
                @SerializedName("howItWorks")
                var howItWorks: HowItWorks? = null,
                @SerializedName("imei")
                var imei: Any? = null,
                @SerializedName("inviteCode")
                var inviteCode: String? = null,
                @SerializedName("inviteFriendsCount")
                var inviteFriendsCount: Int? = null,
                @SerializedName("inviteFriendsSpace")
                var inviteFriendsSpace: Long? = null,
                @SerializedName("ipAddress")
                var ipAddress: String? = null,
                @SerializedName("isAccountExpired")
                var isAccountExpired: Boolean? = null,
                @SerializedName("isAccountUpgrade")
                var isAccountUpgrade: Boolean? = null,
                @SerializedName("isFirstTimeLogin")
                var isFirstTimeLogin: Boolean? = null,
                @SerializedName("isGifted")
                var isGifted: Boolean? = null,
                @SerializedName("isOffer")
                var isOffer: Boolean? = null,
                @SerializedName("isOfferExpired")
                var isOfferExpired: Boolean? = null,
                @SerializedName("isStackSocial")
                var isStackSocial: Boolean? = null,
                @SerializedName("isSubscribe")
                var isSubscribe: Boolean? = null,
                @SerializedName("isTrail")
                var isTrail: Boolean? = null,
                @SerializedName("isZoolzActivated")
                var isZoolzActivated: Boolean? = null,
                @SerializedName("lastDownloadDT")
                var lastDownloadDT: Any? = null,
                @SerializedName("lastLoginAttemptDT")
                var lastLoginAttemptDT: String? = null,
                @SerializedName("lastLoginTryDt")
                var lastLoginTryDt: Any? = null,
                @SerializedName("latestBackupDate")
                var latestBackupDate: String? = null,
                @SerializedName("licenceKey")
                var licenceKey: Any? = null,
                @SerializedName("loginID")
                var loginID: Any? = null,
                @SerializedName("loginMethod")
                var loginMethod: Int? = null,
                @SerializedName("mobileNo")
                var mobileNo: Any? = null,
                @SerializedName("mobilesLimit")
                var mobilesLimit: Int? = null,
                @SerializedName("name")
                var name: String? = null,
                @SerializedName("plan")
                var plan: Plan? = null,
                @SerializedName("productID")
                var productID: String? = null,
                @SerializedName("purchaseToken")
                var purchaseToken: String? = null,
                @SerializedName("redeemed_rewards")
                var redeemedRewards: List<Int>? = null,
                @SerializedName("referralCode")
                var referralCode: String? = null,
                @SerializedName("referralCodeSource")
                var referralCodeSource: Any? = null,
                @SerializedName("referralsCount")
                var referralsCount: Int? = null,
                @SerializedName("regEndDate")
                var regEndDate: String? = null,
                @SerializedName("resetBonusFlags")
                var resetBonusFlags: Boolean? = null,
                @SerializedName("rewardsSpace")
                var rewardsSpace: RewardsSpace? = null,
                @SerializedName("rootedDate")
                var rootedDate: String? = null,
                @SerializedName("signinLink")
                var signinLink: String? = null,
                @SerializedName("sn")
                var sn: Any? = null,
                @SerializedName("state")
                var state: Int? = null,
                @SerializedName("subscribeDate")
                var subscribeDate: Any? = null,
                @SerializedName("totalCapacity")
                var totalCapacity: Long? = null,
                @SerializedName("totalExtraBonusPlanCapacity")
                var totalExtraBonusPlanCapacity: Long? = null,
                @SerializedName("totalVideosBonus")
                var totalVideosBonus: Long? = null,
                @SerializedName("tryCounter")
                var tryCounter: Int? = null,
                @SerializedName("usedSpace")
                var usedSpace: Long? = null,
                @SerializedName("userFlags")
                var userFlags: UserFlags? = null,
                @SerializedName("userStatus")
                var userStatus: Int? = null,
                @SerializedName("userTimeZone")
                var userTimeZone: Int? = null,
                @SerializedName("userid")
                var userid: Int? = null,
                @SerializedName("winVersion")
                var winVersion: Any? = null
        ) {
            // Most rewards appear twice: an isX Boolean and a matching xValue Long, joined only by
            // their key names. Both come straight from the JSON, and nothing here derives one from
            // the other or checks that they agree. flags is kept as a raw Int with no decoding in
            // this class.
            data class BonusSpaceFlag(
                    @SerializedName("bonusGiftValue")
                    var bonusGiftValue: Long? = null,
                    @SerializedName("clickMeValue")
                    var clickMeValue: Long? = null,
                    @SerializedName("cloudGalleryInstallValue")
                    var cloudGalleryInstallValue: Long? = null,
                    @SerializedName("cloudGalleryRateValue")
                    var cloudGalleryRateValue: Long? = null,
                    @SerializedName("earnedSpace")
                    var earnedSpace: Long? = null,
                    @SerializedName("extra4GBValue")
                    var extra4GBValue: Long? = null,
                    @SerializedName("faceBookValue")
                    var faceBookValue: Long? = null,
                    @SerializedName("flags")
                    var flags: Int? = null,
                    @SerializedName("followusValue")
                    var followusValue: Long? = null,
                    @SerializedName("forthOfJulyValue")
                    var forthOfJulyValue: Long? = null,
                    @SerializedName("gLockInstallValue")
                    var gLockInstallValue: Long? = null,
                    @SerializedName("gLockReviewValue")
                    var gLockReviewValue: Long? = null,
                    @SerializedName("googlePlusFollowusValue")
                    var googlePlusFollowusValue: Long? = null,
                    @SerializedName("googlePlusValue")
                    var googlePlusValue: Long? = null,
                    @SerializedName("instagramFollowValue")
                    var instagramFollowValue: Long? = null,
                    @SerializedName("is4htofJuly")
                    var is4htofJuly: Boolean? = null,
                    @SerializedName("isBonusGift")
                    var isBonusGift: Boolean? = null,
                    @SerializedName("isClickMe")
                    var isClickMe: Boolean? = null,
                    @SerializedName("isCloudGalleryInstall")
                    var isCloudGalleryInstall: Boolean? = null,
                    @SerializedName("isCloudGalleryRate")
                    var isCloudGalleryRate: Boolean? = null,
                    @SerializedName("isExtra4GB")
                    var isExtra4GB: Boolean? = null,
                    @SerializedName("isFaceBook")
                    var isFaceBook: Boolean? = null,
                    @SerializedName("isFollowus")
                    var isFollowus: Boolean? = null,
                    @SerializedName("isGLockInstall")
                    var isGLockInstall: Boolean? = null,
                    @SerializedName("isGLockReview")
                    var isGLockReview: Boolean? = null,
                    @SerializedName("isGooglePlus")
                    var isGooglePlus: Boolean? = null,
                    @SerializedName("isGooglePlusFollowus")
                    var isGooglePlusFollowus: Boolean? = null,
                    @SerializedName("isHalloweenOffer")
                    var isHalloweenOffer: Boolean? = null,
                    @SerializedName("isInstagramFollow")
                    var isInstagramFollow: Boolean? = null,
                    @SerializedName("isLikeus")
                    var isLikeus: Boolean? = null,
                    @SerializedName("isRate")
                    var isRate: Boolean? = null,
                    @SerializedName("isTwitter")
                    var isTwitter: Boolean? = null,
                    @SerializedName("isUHiveInstall")
                    var isUHiveInstall: Boolean? = null,
                    @SerializedName("isZoolzFollow")
                    var isZoolzFollow: Boolean? = null,
                    @SerializedName("isZoolzIntelligentReview")
                    var isZoolzIntelligentReview: Boolean? = null,
                    @SerializedName("likeusValue")
                    var likeusValue: Long? = null,
                    @SerializedName("rateValue")
                    var rateValue: Long? = null,
                    @SerializedName("twitterValue")
                    var twitterValue: Long? = null,
                    @SerializedName("uHiveInstallValue")
                    var uHiveInstallValue: Long? = null,
                    @SerializedName("zoolzFollowValue")
                    var zoolzFollowValue: Long? = null,
                    @SerializedName("zoolzIntelligentReviewValue")
                    var zoolzIntelligentReviewValue: Long? = null
            )
        }
    }
}
