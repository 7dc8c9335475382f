package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Nested classes here are not `inner`, so they hold no reference to an enclosing instance and Gson
 * can create each one on its own.
 */
class FullUserInfoResponse {

    /**
     * Each nested class is a plain Kotlin nested class, so
     * `FullUserInfoResponse.Data.User.BonusSpaceFlag` is reachable without building the outer
     * classes.
     */
    class Data {

        class User {

            // Bonus space reward values and flags of a user.
            data class BonusSpaceFlag(
                @SerializedName("bonusGiftValue") val bonusGiftValue: Long?,
                @SerializedName("clickMeValue") val clickMeValue: Long?,
                @SerializedName("cloudGalleryInstallValue") val cloudGalleryInstallValue: Long?,
                @SerializedName("cloudGalleryRateValue") val cloudGalleryRateValue: Long?,
                @SerializedName("earnedSpace") val earnedSpace: Long?,
                @SerializedName("extra4GBValue") val extra4GBValue: Long?,
                @SerializedName("faceBookValue") val faceBookValue: Long?,
                @SerializedName("flags") val flags: Int?,
                @SerializedName("followusValue") val followusValue: Long?,
                @SerializedName("forthOfJulyValue") val forthOfJulyValue: Long?,
                @SerializedName("gLockInstallValue") val gLockInstallValue: Long?,
                @SerializedName("gLockReviewValue") val gLockReviewValue: Long?,
                @SerializedName("googlePlusFollowusValue") val googlePlusFollowusValue: Long?,
                @SerializedName("googlePlusValue") val googlePlusValue: Long?,
                @SerializedName("instagramFollowValue") val instagramFollowValue: Long?,
                @SerializedName("is4htofJuly") val is4htofJuly: Boolean?,
                @SerializedName("isBonusGift") val isBonusGift: Boolean?,
                @SerializedName("isClickMe") val isClickMe: Boolean?,
                @SerializedName("isCloudGalleryInstall") val isCloudGalleryInstall: Boolean?,
                @SerializedName("isCloudGalleryRate") val isCloudGalleryRate: Boolean?,
                @SerializedName("isExtra4GB") val isExtra4GB: Boolean?,
                @SerializedName("isFaceBook") val isFaceBook: Boolean?,
                @SerializedName("isFollowus") val isFollowus: Boolean?,
                @SerializedName("isGLockInstall") val isGLockInstall: Boolean?,
                @SerializedName("isGLockReview") val isGLockReview: Boolean?,
                @SerializedName("isGooglePlus") val isGooglePlus: Boolean?,
                @SerializedName("isGooglePlusFollowus") val isGooglePlusFollowus: Boolean?,
                @SerializedName("isHalloweenOffer") val isHalloweenOffer: Boolean?,
                @SerializedName("isInstagramFollow") val isInstagramFollow: Boolean?,
                @SerializedName("isLikeus") val isLikeus: Boolean?,
                @SerializedName("isRate") val isRate: Boolean?,
                @SerializedName("isTwitter") val isTwitter: Boolean?,
                @SerializedName("isUHiveInstall") val isUHiveInstall: Boolean?,
                @SerializedName("isZoolzFollow") val isZoolzFollow: Boolean?,
                @SerializedName("isZoolzIntelligentReview") val isZoolzIntelligentReview: Boolean?,
                @SerializedName("likeusValue") val likeusValue: Long?,
                @SerializedName("rateValue") val rateValue: Long?,
                @SerializedName("twitterValue") val twitterValue: Long?,
                @SerializedName("uHiveInstallValue") val uHiveInstallValue: Long?,
                @SerializedName("zoolzFollowValue") val zoolzFollowValue: Long?,
                @SerializedName("zoolzIntelligentReviewValue") val zoolzIntelligentReviewValue: Long?
            )
        }
    }
}
