package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin emits a no-arg constructor and Gson builds
 * through it, keeping these defaults for keys absent from the JSON. An explicit JSON null still
 * overwrites a default, which is why every field stays nullable and callers must null-check.
 */
class FullUserInfoResponse(
    @SerializedName("data") var data: Data? = Data(),
    @SerializedName("message") var message: String? = "",
    @SerializedName("status") var status: Int? = 0
) {
    /**
     * The payload nests a second "data" key, so the users list is read as response.data.data. Both
     * the list and its elements may be null.
     */
    data class Data(
        @SerializedName("data") var `data`: List<User?>? = listOf(),
    ) {
        /**
         * Only bonusSpaceFlag is mapped, and Gson skips any other keys on each user object. If a
         * user object lacks that key, the default holds a BonusSpaceFlag with zero values and
         * false flags rather than null.
         */
        data class User(
            @SerializedName("bonusSpaceFlag") var bonusSpaceFlag: BonusSpaceFlag? = BonusSpaceFlag(),
        ) {
            // Bonus reward flags and their values for a user.
            data class BonusSpaceFlag(
                @SerializedName("bonusGiftValue") var bonusGiftValue: Long? = 0,
                @SerializedName("clickMeValue") var clickMeValue: Long? = 0,
                @SerializedName("cloudGalleryInstallValue") var cloudGalleryInstallValue: Long? = 0,
                @SerializedName("cloudGalleryRateValue") var cloudGalleryRateValue: Long? = 0,
                @SerializedName("earnedSpace") var earnedSpace: Long? = 0,
                @SerializedName("extra4GBValue") var extra4GBValue: Long? = 0,
                @SerializedName("faceBookValue") var faceBookValue: Long? = 0,
                @SerializedName("flags") var flags: Int? = 0,
                @SerializedName("followusValue") var followusValue: Long? = 0,
                @SerializedName("forthOfJulyValue") var forthOfJulyValue: Long? = 0,
                @SerializedName("gLockInstallValue") var gLockInstallValue: Long? = 0,
                @SerializedName("gLockReviewValue") var gLockReviewValue: Long? = 0,
                @SerializedName("googlePlusFollowusValue") var googlePlusFollowusValue: Long? = 0,
                @SerializedName("googlePlusValue") var googlePlusValue: Long? = 0,
                @SerializedName("instagramFollowValue") var instagramFollowValue: Long? = 0,
                @SerializedName("is4htofJuly") var is4htofJuly: Boolean? = false,
                @SerializedName("isBonusGift") var isBonusGift: Boolean? = false,
                @SerializedName("isClickMe") var isClickMe: Boolean? = false,
                @SerializedName("isCloudGalleryInstall") var isCloudGalleryInstall: Boolean? = false,
                @SerializedName("isCloudGalleryRate") var isCloudGalleryRate: Boolean? = false,
                @SerializedName("isExtra4GB") var isExtra4GB: Boolean? = false,
                @SerializedName("isFaceBook") var isFaceBook: Boolean? = false,
                @SerializedName("isFollowus") var isFollowus: Boolean? = false,
                @SerializedName("isGLockInstall") var isGLockInstall: Boolean? = false,
                @SerializedName("isGLockReview") var isGLockReview: Boolean? = false,
                @SerializedName("isGooglePlus") var isGooglePlus: Boolean? = false,
                @SerializedName("isGooglePlusFollowus") var isGooglePlusFollowus: Boolean? = false,
                @SerializedName("isHalloweenOffer") var isHalloweenOffer: Boolean? = false,
                @SerializedName("isInstagramFollow") var isInstagramFollow: Boolean? = false,
                @SerializedName("isLikeus") var isLikeus: Boolean? = false,
                @SerializedName("isRate") var isRate: Boolean? = false,
                @SerializedName("isTwitter") var isTwitter: Boolean? = false,
                @SerializedName("isUHiveInstall") var isUHiveInstall: Boolean? = false,
                @SerializedName("isZoolzFollow") var isZoolzFollow: Boolean? = false,
                @SerializedName("isZoolzIntelligentReview") var isZoolzIntelligentReview: Boolean? = false,
                @SerializedName("likeusValue") var likeusValue: Long? = 0,
                @SerializedName("rateValue") var rateValue: Long? = 0,
                @SerializedName("twitterValue") var twitterValue: Long? = 0,
                @SerializedName("uHiveInstallValue") var uHiveInstallValue: Long? = 0,
                @SerializedName("zoolzFollowValue") var zoolzFollowValue: Long? = 0,
                @SerializedName("zoolzIntelligentReviewValue") var zoolzIntelligentReviewValue: Long? = 0
            )
        }
    }
}
