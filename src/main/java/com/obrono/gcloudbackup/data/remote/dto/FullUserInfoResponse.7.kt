package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class FullUserInfoResponse(
    val GetFullUserInfoResult: GetFullUserInfoResult?
) {

    /**
     * Data declares no properties of its own; it only scopes the nested User type.
     */
    class Data {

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
                var redeemedRewards: List<Int?>? = null,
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
            // Returns the first of email, email2 and email3 that is neither null nor empty, and ""
            // when none is, so callers never get null. For example, email "" with email2 null and
            // email3 set gives email3.
            fun getFirstNonEmptyEmail(): String {
                return email?.takeIf { it.isNotEmpty() }
                    ?: email2?.toString()?.takeIf { it.isNotEmpty() }
                    ?: email3?.toString()?.takeIf { it.isNotEmpty() }
                    ?: ""
            }
        }
    }

    data class Plan(
        val ID: Int?,
        val Name: String?,
        val PlanID: Int?,
        val Title: String?
    )

    /**
     * Referer, UserIP and the two device-ID fields are Any?, so they hold whatever JSON value
     * arrives. Each From* field parses to a wrapper with a single parentObject.
     */
    data class BonusSpaceFlag(
        val FromAd: FromAd?,
        val FromInvitation: FromInvitation?,
        val FromOffers: FromOffers?,
        val FromWheel: FromWheel?,
        val ID: Int?,
        val Referer: Any?,
        val UserID: Int?,
        val UserIP: Any?,
        val UserMobileDeviceID: Any?,
        val UserPCDeviceID: Any?
    )

    data class HowItWorks(
        val IsEnabledAdd: Int?,
        val IsEnabledStart: Int?,
        val IsEnabledUnlock: Int?
    )

    /**
     * Holds one nullable Long per "ref_N" key. A key absent from the response leaves its field
     * null rather than 0.
     */
    data class RewardsSpace(
        val ref_1: Long?,
        val ref_10: Long?,
        val ref_100: Long?,
        val ref_15: Long?,
        val ref_20: Long?,
        val ref_25: Long?,
        val ref_30: Long?,
        val ref_35: Long?,
        val ref_40: Long?,
        val ref_5: Long?,
        val ref_50: Long?,
        val ref_60: Long?,
        val ref_70: Long?,
        val ref_80: Long?,
        val ref_90: Long?
    )

    data class UserFlags(
        val AccountStatus: Int?,
        val Branch: Int?,
        val Culture: Int?,
        val LicenseActivation: Int?,
        val LicenseVerification: Int?,
        val PartnerID: Int?,
        val Status: Int?
    )
}


/**
 * Field names here are the JSON keys verbatim, capitals included. IsSuccess is nullable, so a
 * missing key is distinct from false.
 */
data class GetFullUserInfoResult(
    val CreationDate: String?,
    val Data: FullUserInfoResponse.Data?,
    val ExceptionMessage: String?,
    val ExceptionType: String?,
    val IsSuccess: Boolean?,
    val Message: String?,
    val StackTrace: String?,
    val SuccessMessage: String?,
    val ValidationErrors: List<Unit>?
)

/**
 * Reads only a "parentObject" key from the nested JSON object. Any other keys in it are ignored by
 * Gson.
 */
data class FromAd(
    val parentObject: Any?
)

data class FromInvitation(
    val parentObject: Any?
)

data class FromOffers(
    val parentObject: Any?
)

data class FromWheel(
    val parentObject: Any?
)
