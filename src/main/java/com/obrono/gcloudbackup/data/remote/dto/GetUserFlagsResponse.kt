/*
 * Models the JSON reply of a user-flags request for Gson. A top-level envelope carries result,
 * error_code and message beside a nested data object, which splits into a bonus section and a
 * general flags section. Every property is nullable and has a default, so each class gets a
 * no-argument constructor. Gson uses that constructor, so keys absent from the JSON keep their
 * defaults, while an explicit JSON null still sets the property to null. All properties are var,
 * so a parsed object can be changed in place.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * data defaults to an empty Data, so a reply without a data key yields nested values that read
 * false or zero rather than a null data.
 */
data class GetUserFlagsResponse(
	@SerializedName("data")
	var `data`: Data? = Data(),
	@SerializedName("error_code")
	var errorCode: Int? = 0,
	@SerializedName("message")
	var message: String? = "",
	@SerializedName("result")
	var result: Boolean? = false
) {
	data class Data(
		@SerializedName("bonusFlags")
		var bonusFlags: BonusFlags? = BonusFlags(),
		@SerializedName("flags")
		var flags: Flags? = Flags()
	) {
		/**
		 * Most booleans here pair with a Long of matching name, as isRate with rateValue and
		 * isExtra4GB with extra4GBValue. isHalloweenOffer has no such partner, and earnedSpace and
		 * the Int flags stand alone. Missing Long keys read as 0L.
		 */
		data class BonusFlags(
			@SerializedName("bonusGiftValue")
			var bonusGiftValue: Long? = 0L,
			@SerializedName("clickMeValue")
			var clickMeValue: Long? = 0L,
			@SerializedName("cloudGalleryInstallValue")
			var cloudGalleryInstallValue: Long? = 0L,
			@SerializedName("cloudGalleryRateValue")
			var cloudGalleryRateValue: Long? = 0L,
			@SerializedName("earnedSpace")
			var earnedSpace: Long? = 0L,
			@SerializedName("extra4GBValue")
			var extra4GBValue: Long? = 0L,
			@SerializedName("faceBookValue")
			var faceBookValue: Long? = 0L,
			@SerializedName("flags")
			var flags: Int? = 0,
			@SerializedName("followusValue")
			var followusValue: Long? = 0L,
			@SerializedName("forthOfJulyValue")
			var forthOfJulyValue: Long? = 0L,
			@SerializedName("gLockInstallValue")
			var gLockInstallValue: Long? = 0L,
			@SerializedName("gLockReviewValue")
			var gLockReviewValue: Long? = 0L,
			@SerializedName("googlePlusFollowusValue")
			var googlePlusFollowusValue: Long? = 0L,
			@SerializedName("googlePlusValue")
			var googlePlusValue: Long? = 0L,
			@SerializedName("instagramFollowValue")
			var instagramFollowValue: Long? = 0L,
			@SerializedName("is4htofJuly")
			var is4htofJuly: Boolean? = false,
			@SerializedName("isBonusGift")
			var isBonusGift: Boolean? = false,
			@SerializedName("isClickMe")
			var isClickMe: Boolean? = false,
			@SerializedName("isCloudGalleryInstall")
			var isCloudGalleryInstall: Boolean? = false,
			@SerializedName("isCloudGalleryRate")
			var isCloudGalleryRate: Boolean? = false,
			@SerializedName("isExtra4GB")
			var isExtra4GB: Boolean? = false,
			@SerializedName("isFaceBook")
			var isFaceBook: Boolean? = false,
			@SerializedName("isFollowus")
			var isFollowus: Boolean? = false,
			@SerializedName("isGLockInstall")
			var isGLockInstall: Boolean? = false,
			@SerializedName("isGLockReview")
			var isGLockReview: Boolean? = false,
			@SerializedName("isGooglePlus")
			var isGooglePlus: Boolean? = false,
			@SerializedName("isGooglePlusFollowus")
			var isGooglePlusFollowus: Boolean? = false,
			@SerializedName("isHalloweenOffer")
			var isHalloweenOffer: Boolean? = false,
			@SerializedName("isInstagramFollow")
			var isInstagramFollow: Boolean? = false,
			@SerializedName("isLikeus")
			var isLikeus: Boolean? = false,
			@SerializedName("isRate")
			var isRate: Boolean? = false,
			@SerializedName("isTwitter")
			var isTwitter: Boolean? = false,
			@SerializedName("isUHiveInstall")
			var isUHiveInstall: Boolean? = false,
			@SerializedName("isZoolzFollow")
			var isZoolzFollow: Boolean? = false,
			@SerializedName("isZoolzIntelligentReview")
			var isZoolzIntelligentReview: Boolean? = false,
			@SerializedName("likeusValue")
			var likeusValue: Long? = 0L,
			@SerializedName("rateValue")
			var rateValue: Long? = 0L,
			@SerializedName("twitterValue")
			var twitterValue: Long? = 0L,
			@SerializedName("uHiveInstallValue")
			var uHiveInstallValue: Long? = 0L,
			@SerializedName("zoolzFollowValue")
			var zoolzFollowValue: Long? = 0L,
			@SerializedName("zoolzIntelligentReviewValue")
			var zoolzIntelligentReviewValue: Long? = 0L
		)

		/**
		 * This flag maps to the JSON key flag, while the Int in BonusFlags maps to flags, so the
		 * two are filled from different keys and never share a value.
		 */
		data class Flags(
			@SerializedName("flag")
			var flag: Int? = 0,
			@SerializedName("isAccountUpdated")
			var isAccountUpdated: Boolean? = false,
			@SerializedName("isMandatoryUpdate")
			var isMandatoryUpdate: Boolean? = false,
			@SerializedName("isSoftwareUpdated")
			var isSoftwareUpdated: Boolean? = false
		)
	}
}
