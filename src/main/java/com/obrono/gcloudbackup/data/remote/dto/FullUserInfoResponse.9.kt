package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Holds only nested types and no fields, so it acts as a namespace for the parsed response
 * classes.
 */
class FullUserInfoResponse {
    /**
     * Also has no fields of its own and only groups User under FullUserInfoResponse.Data.
     */
    class Data
    {
        // Gson maps JSON keys by the @SerializedName strings, not by the property names. A
        // property can be renamed freely, but its key string must stay exactly as the server sends
        // it, spelling included. Because every parameter has a default, Kotlin emits a no-argument
        // constructor, so any key missing from the JSON leaves its field null rather than failing.
        data class User(
            @SerializedName("accountSettings")
            private var accountSettings: String? = null,
            @SerializedName("adsBonusSpace")
            private var adsBonusSpace: Long? = null,
            @SerializedName("backUpSettigns")
            private var backUpSettigns: Any? = null,
            @SerializedName("bonusSpace")
            private var bonusSpace: Long? = null,
            @SerializedName("bonusSpaceFlag")
            private var bonusSpaceFlag: BonusSpaceFlag? = null,
            @SerializedName("bounsGiftCode")
            private var bounsGiftCode: Any? = null,
            @SerializedName("buildNumber")
            private var buildNumber: Any? = null,
            @SerializedName("canInvite")
            private var canInvite: Boolean? = null,
            @SerializedName("checkedToken")
            private var checkedToken: Boolean? = null,
            @SerializedName("computerName")
            private var computerName: Any? = null,
            @SerializedName("countBonusGift")
            private var countBonusGift: Int? = null,
            @SerializedName("countExtraBonusPlan")
            private var countExtraBonusPlan: Int? = null,
            @SerializedName("countVideosBonus")
            private var countVideosBonus: Int? = null,
            @SerializedName("country")
            private var country: String? = null,
            @SerializedName("countryCode")
            private var countryCode: Int? = null,
            @SerializedName("createDate")
            private var createDate: String? = null,
            @SerializedName("deleteDate")
            private var deleteDate: Any? = null,
            @SerializedName("email")
            private var email: String? = null,
            @SerializedName("email2")
            private var email2: String? = null,
            @SerializedName("email3")
            private var email3: String? = null,
            @SerializedName("externalID")
            private var externalID: Any? = null,
            @SerializedName("extraCapacity")
            private var extraCapacity: Long? = null,
            @SerializedName("familyPlan")
            private var familyPlan: FamilyPlan? = null,
            @SerializedName("filesInfo")
            private var filesInfo: FilesInfo? = null,
            @SerializedName("guid")
            private var guid: String? = null,
            @SerializedName("howItWorks")
            private var howItWorks: HowItWorks? = null,
            @SerializedName("imei")
            private var imei: Any? = null,
            @SerializedName("inviteCode")
            private var inviteCode: String? = null,
            @SerializedName("inviteFriendsCount")
            private var inviteFriendsCount: Int? = null,
            @SerializedName("inviteFriendsSpace")
            private var inviteFriendsSpace: Long? = null,
            @SerializedName("ipAddress")
            private var ipAddress: String? = null,
            @SerializedName("isAccountExpired")
            private var isAccountExpired: Boolean? = null,
            @SerializedName("isAccountUpgrade")
            private var isAccountUpgrade: Boolean? = null,
            @SerializedName("isFirstTimeLogin")
            private var isFirstTimeLogin: Boolean? = null,
            @SerializedName("isGifted")
            private var isGifted: Boolean? = null,
            @SerializedName("isOffer")
            private var isOffer: Boolean? = null,
            @SerializedName("isOfferExpired")
            private var isOfferExpired: Boolean? = null,
            @SerializedName("isStackSocial")
            private var isStackSocial: Boolean? = null,
            @SerializedName("isSubscribe")
            private var isSubscribe: Boolean? = null,
            @SerializedName("isTrail")
            private var isTrail: Boolean? = null,
            @SerializedName("isZoolzActivated")
            private var isZoolzActivated: Boolean? = null,
            @SerializedName("lastDownloadDT")
            private var lastDownloadDT: Any? = null,
            @SerializedName("lastLoginAttemptDT")
            private var lastLoginAttemptDT: String? = null,
            @SerializedName("lastLoginTryDt")
            private var lastLoginTryDt: Any? = null,
            @SerializedName("latestBackupDate")
            private var latestBackupDate: String? = null,
            @SerializedName("licenceKey")
            private var licenceKey: Any? = null,
            @SerializedName("loginID")
            private var loginID: Any? = null,
            @SerializedName("loginMethod")
            private var loginMethod: Int? = null,
            @SerializedName("mobileNo")
            private var mobileNo: Any? = null,
            @SerializedName("mobilesLimit")
            private var mobilesLimit: Int? = null,
            @SerializedName("name")
            private var name: String? = null,
            @SerializedName("plan")
            private var plan: Plan? = null,
            @SerializedName("productID")
            private var productID: String? = null,
            @SerializedName("purchaseToken")
            private var purchaseToken: String? = null,
            @SerializedName("redeemed_rewards")
            private var redeemedRewards: List<Int>? = null,
            @SerializedName("referralCode")
            private var referralCode: String? = null,
            @SerializedName("referralCodeSource")
            private var referralCodeSource: Any? = null,
            @SerializedName("referralsCount")
            private var referralsCount: Int? = null,
            @SerializedName("regEndDate")
            private var regEndDate: String? = null,
            @SerializedName("resetBonusFlags")
            private var resetBonusFlags: Boolean? = null,
            @SerializedName("rewardsSpace")
            private var rewardsSpace: RewardsSpace? = null,
            @SerializedName("rootedDate")
            private var rootedDate: String? = null,
            @SerializedName("signinLink")
            private var signinLink: String? = null,
            @SerializedName("sn")
            private var sn: Any? = null,
            @SerializedName("state")
            private var state: Int? = null,
            @SerializedName("subscribeDate")
            private var subscribeDate: Any? = null,
            @SerializedName("totalCapacity")
            private var totalCapacity: Long? = null,
            @SerializedName("totalExtraBonusPlanCapacity")
            private var totalExtraBonusPlanCapacity: Long? = null,
            @SerializedName("totalVideosBonus")
            private var totalVideosBonus: Long? = null,
            @SerializedName("tryCounter")
            private var tryCounter: Int? = null,
            @SerializedName("usedSpace")
            private var usedSpace: Long? = null
        )
        {
            // Generated equals for a data class still compares the primary constructor properties,
            // so any two objects equal by that comparison must get the same value here; when
            // adding or removing a constructor property, update this chain to match.
            override fun hashCode(): Int {
                // Seeds with the first field's hash, or 0 when it is null. An object whose every
                // field is null hashes to 0, and a field holding 0 or 0L adds the same as a null
                // one.
                var result = accountSettings?.hashCode() ?: 0
                // Each step multiplies the running value by 31 and adds the next field's hash, so
                // moving a line changes the result. For example, with accountSettings null and
                // adsBonusSpace 5L, the result is 31 * 0 + 5 = 5. Int arithmetic wraps on overflow
                // without error, which is acceptable for a hash.
                result = 31 * result + (adsBonusSpace?.hashCode() ?: 0)
                // Fields typed Any hold whatever Gson built for that JSON value: a map for an
                // object, a list for an array, a Double for a number. Their hashes therefore
                // follow those library types, and a JSON 1 and 1.0 hash alike.
                result = 31 * result + (backUpSettigns?.hashCode() ?: 0)
                result = 31 * result + (bonusSpace?.hashCode() ?: 0)
                result = 31 * result + (bonusSpaceFlag?.hashCode() ?: 0)
                result = 31 * result + (bounsGiftCode?.hashCode() ?: 0)
                result = 31 * result + (buildNumber?.hashCode() ?: 0)
                result = 31 * result + (canInvite?.hashCode() ?: 0)
                result = 31 * result + (checkedToken?.hashCode() ?: 0)
                result = 31 * result + (computerName?.hashCode() ?: 0)
                result = 31 * result + (countBonusGift?.hashCode() ?: 0)
                result = 31 * result + (countExtraBonusPlan?.hashCode() ?: 0)
                result = 31 * result + (countVideosBonus?.hashCode() ?: 0)
                result = 31 * result + (country?.hashCode() ?: 0)
                result = 31 * result + (countryCode?.hashCode() ?: 0)
                result = 31 * result + (createDate?.hashCode() ?: 0)
                result = 31 * result + (deleteDate?.hashCode() ?: 0)
                result = 31 * result + (email?.hashCode() ?: 0)
                result = 31 * result + (email2?.hashCode() ?: 0)
                result = 31 * result + (email3?.hashCode() ?: 0)
                result = 31 * result + (externalID?.hashCode() ?: 0)
                result = 31 * result + (extraCapacity?.hashCode() ?: 0)
                result = 31 * result + (familyPlan?.hashCode() ?: 0)
                result = 31 * result + (filesInfo?.hashCode() ?: 0)
                result = 31 * result + (guid?.hashCode() ?: 0)
                result = 31 * result + (howItWorks?.hashCode() ?: 0)
                result = 31 * result + (imei?.hashCode() ?: 0)
                result = 31 * result + (inviteCode?.hashCode() ?: 0)
                result = 31 * result + (inviteFriendsCount?.hashCode() ?: 0)
                result = 31 * result + (inviteFriendsSpace?.hashCode() ?: 0)
                result = 31 * result + (ipAddress?.hashCode() ?: 0)
                result = 31 * result + (isAccountExpired?.hashCode() ?: 0)
                result = 31 * result + (isAccountUpgrade?.hashCode() ?: 0)
                result = 31 * result + (isFirstTimeLogin?.hashCode() ?: 0)
                result = 31 * result + (isGifted?.hashCode() ?: 0)
                result = 31 * result + (isOffer?.hashCode() ?: 0)
                result = 31 * result + (isOfferExpired?.hashCode() ?: 0)
                result = 31 * result + (isStackSocial?.hashCode() ?: 0)
                result = 31 * result + (isSubscribe?.hashCode() ?: 0)
                result = 31 * result + (isTrail?.hashCode() ?: 0)
                result = 31 * result + (isZoolzActivated?.hashCode() ?: 0)
                result = 31 * result + (lastDownloadDT?.hashCode() ?: 0)
                result = 31 * result + (lastLoginAttemptDT?.hashCode() ?: 0)
                result = 31 * result + (lastLoginTryDt?.hashCode() ?: 0)
                result = 31 * result + (latestBackupDate?.hashCode() ?: 0)
                result = 31 * result + (licenceKey?.hashCode() ?: 0)
                result = 31 * result + (loginID?.hashCode() ?: 0)
                result = 31 * result + (loginMethod?.hashCode() ?: 0)
                result = 31 * result + (mobileNo?.hashCode() ?: 0)
                result = 31 * result + (mobilesLimit?.hashCode() ?: 0)
                result = 31 * result + (name?.hashCode() ?: 0)
                result = 31 * result + (plan?.hashCode() ?: 0)
                result = 31 * result + (productID?.hashCode() ?: 0)
                result = 31 * result + (purchaseToken?.hashCode() ?: 0)
                // The list's hash depends on element order, so the same rewards in another order
                // give a different result.
                result = 31 * result + (redeemedRewards?.hashCode() ?: 0)
                result = 31 * result + (referralCode?.hashCode() ?: 0)
                result = 31 * result + (referralCodeSource?.hashCode() ?: 0)
                result = 31 * result + (referralsCount?.hashCode() ?: 0)
                result = 31 * result + (regEndDate?.hashCode() ?: 0)
                result = 31 * result + (resetBonusFlags?.hashCode() ?: 0)
                result = 31 * result + (rewardsSpace?.hashCode() ?: 0)
                result = 31 * result + (rootedDate?.hashCode() ?: 0)
                result = 31 * result + (signinLink?.hashCode() ?: 0)
                result = 31 * result + (sn?.hashCode() ?: 0)
                result = 31 * result + (state?.hashCode() ?: 0)
                result = 31 * result + (subscribeDate?.hashCode() ?: 0)
                result = 31 * result + (totalCapacity?.hashCode() ?: 0)
                result = 31 * result + (totalExtraBonusPlanCapacity?.hashCode() ?: 0)
                result = 31 * result + (totalVideosBonus?.hashCode() ?: 0)
                result = 31 * result + (tryCounter?.hashCode() ?: 0)
                result = 31 * result + (usedSpace?.hashCode() ?: 0)
                result = 31 * result + (userFlags?.hashCode() ?: 0)
                result = 31 * result + (userStatus?.hashCode() ?: 0)
                result = 31 * result + (userTimeZone?.hashCode() ?: 0)
                result = 31 * result + (userid?.hashCode() ?: 0)
                result = 31 * result + (winVersion?.hashCode() ?: 0)
                // Only a hash for hashing containers; two users can share it, so it is not a
                // unique user key.
                return result
            }
        }
    }

}
