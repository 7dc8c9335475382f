package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class FullUserInfoResponse(
	@field:SerializedName("IsSuccess")
	var isSuccess: Boolean? = false,

	@field:SerializedName("Data")
	var `data`: Data? = Data(),

	@field:SerializedName("Message")
	var message: String? = ""
) {
	/**
	 * Nested under "Data". Without the "user" key, user is still a default User instance rather
	 * than null.
	 */
	data class Data(
		@field:SerializedName("user")
		var user: User? = User()
	) {
		/**
		 * The SerializedName strings must match the server keys exactly, spelling included, so
		 * they stay as they are even if a property is renamed. Properties typed Any? hold whatever
		 * Gson builds from the JSON value: a map, a list, a String, a Boolean or a Double. Their
		 * default is a bare Any(). Int and Long properties make parsing fail with an exception on
		 * a fractional value or one outside their range. familyPlan is the only nested object that
		 * defaults to null, so callers must handle its absence.
		 */
		data class User(
			@field:SerializedName("accountSettings")
			var accountSettings: String? = "",

			@field:SerializedName("adsBonusSpace")
			var adsBonusSpace: Long? = 0L,

			@field:SerializedName("backUpSettigns")
			var backUpSettigns: Any? = Any(),

			@field:SerializedName("bonusSpace")
			var bonusSpace: Long? = 0L,

			@field:SerializedName("bonusSpaceFlag")
			var bonusSpaceFlag: BonusSpaceFlag? = BonusSpaceFlag(),

			@field:SerializedName("bounsGiftCode")
			var bounsGiftCode: Any? = Any(),

			@field:SerializedName("buildNumber")
			var buildNumber: Any? = Any(),

			@field:SerializedName("canInvite")
			var canInvite: Boolean? = false,

			@field:SerializedName("checkedToken")
			var checkedToken: Boolean? = false,

			@field:SerializedName("computerName")
			var computerName: Any? = Any(),

			@field:SerializedName("countBonusGift")
			var countBonusGift: Int? = 0,

			@field:SerializedName("countExtraBonusPlan")
			var countExtraBonusPlan: Int? = 0,

			@field:SerializedName("countVideosBonus")
			var countVideosBonus: Int? = 0,

			@field:SerializedName("country")
			var country: String? = "",

			@field:SerializedName("countryCode")
			var countryCode: Int? = 0,

			@field:SerializedName("createDate")
			var createDate: String? = "",

			@field:SerializedName("deleteDate")
			var deleteDate: Any? = Any(),

			@field:SerializedName("email")
			var email: String? = "",

			@field:SerializedName("email2")
			var email2: String? = "",

			@field:SerializedName("email3")
			var email3: String? = "",

			@field:SerializedName("externalID")
			var externalID: Any? = Any(),

			@field:SerializedName("extraCapacity")
			var extraCapacity: Long? = 0L,

			@field:SerializedName("familyPlan")
			var familyPlan: FamilyPlan? = null,

			@field:SerializedName("filesInfo")
			var filesInfo: FilesInfo? = FilesInfo(),

			@field:SerializedName("guid")
			var guid: String? = "",

			@field:SerializedName("howItWorks")
			var howItWorks: HowItWorks? = HowItWorks(),

			@field:SerializedName("imei")
			var imei: Any? = Any(),

			@field:SerializedName("inviteCode")
			var inviteCode: String? = "",

			@field:SerializedName("inviteFriendsCount")
			var inviteFriendsCount: Int? = 0,

			@field:SerializedName("inviteFriendsSpace")
			var inviteFriendsSpace: Long? = 0L,

			@field:SerializedName("ipAddress")
			var ipAddress: String? = "",

			@field:SerializedName("isAccountExpired")
			var isAccountExpired: Boolean? = false,

			@field:SerializedName("isAccountUpgrade")
			var isAccountUpgrade: Boolean? = false,

			@field:SerializedName("isFirstTimeLogin")
			var isFirstTimeLogin: Boolean? = false,

			@field:SerializedName("isGifted")
			var isGifted: Boolean? = false,

			@field:SerializedName("isOffer")
			var isOffer: Boolean? = false,

			@field:SerializedName("isOfferExpired")
			var isOfferExpired: Boolean? = false,

			@field:SerializedName("isStackSocial")
			var isStackSocial: Boolean? = false,

			@field:SerializedName("isSubscribe")
			var isSubscribe: Boolean? = false,

			@field:SerializedName("isTrail")
			var isTrail: Boolean? = false,

			@field:SerializedName("isZoolzActivated")
			var isZoolzActivated: Boolean? = false,

			@field:SerializedName("lastDownloadDT")
			var lastDownloadDT: Any? = Any(),

			@field:SerializedName("lastLoginAttemptDT")
			var lastLoginAttemptDT: String? = "",

			@field:SerializedName("lastLoginTryDt")
			var lastLoginTryDt: Any? = Any(),

			@field:SerializedName("latestBackupDate")
			var latestBackupDate: String? = "",

			@field:SerializedName("licenceKey")
			var licenceKey: Any? = Any(),

			@field:SerializedName("loginID")
			var loginID: Any? = Any(),

			@field:SerializedName("loginMethod")
			var loginMethod: Int? = 0,

			@field:SerializedName("mobileNo")
			var mobileNo: Any? = Any(),

			@field:SerializedName("mobilesLimit")
			var mobilesLimit: Int? = 0,

			@field:SerializedName("name")
			var name: String? = "",

			@field:SerializedName("plan")
			var plan: Plan? = Plan(),

			@field:SerializedName("productID")
			var productID: String? = "",

			@field:SerializedName("purchaseToken")
			var purchaseToken: String? = "",

			@field:SerializedName("redeemed_rewards")
			var redeemedRewards: List<Int>? = emptyList(),

			@field:SerializedName("referralCode")
			var referralCode: String? = "",

			@field:SerializedName("referralCodeSource")
			var referralCodeSource: Any? = Any(),

			@field:SerializedName("referralsCount")
			var referralsCount: Int? = 0,

			@field:SerializedName("regEndDate")
			var regEndDate: String? = "",

			@field:SerializedName("resetBonusFlags")
			var resetBonusFlags: Boolean? = false,

			@field:SerializedName("rewardsSpace")
			var rewardsSpace: RewardsSpace? = RewardsSpace(),

			@field:SerializedName("rootedDate")
			var rootedDate: String? = "",

			@field:SerializedName("signinLink")
			var signinLink: String? = "",

			@field:SerializedName("sn")
			var sn: Any? = Any(),

			@field:SerializedName("state")
			var state: Int? = 0,

			@field:SerializedName("subscribeDate")
			var subscribeDate: Any? = Any(),

			@field:SerializedName("totalCapacity")
			var totalCapacity: Long? = 0L,

			@field:SerializedName("totalExtraBonusPlanCapacity")
			var totalExtraBonusPlanCapacity: Long? = 0L,

			@field:SerializedName("totalVideosBonus")
			var totalVideosBonus: Long? = 0L,

			@field:SerializedName("tryCounter")
			var tryCounter: Int? = 0,

			@field:SerializedName("usedSpace")
			var usedSpace: Long? = 0L,

			@field:SerializedName("userFlags")
			var userFlags: UserFlags? = UserFlags(),

			@field:SerializedName("userStatus")
			var userStatus: Int? = 0,

			@field:SerializedName("userTimeZone")
			var userTimeZone: Int? = 0,

			@field:SerializedName("userid")
			var userid: Int? = 0,

			@field:SerializedName("winVersion")
			var winVersion: Any? = Any()
		)
	}
}
