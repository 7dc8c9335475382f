package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

class FullUserInfoResponse {

    //region Data class
    class Data {

        //region User class
        class User {
            /**
             * This userid is an Int while FamilyMember.userid is a Long. A value above
             * 2,147,483,647 parses there but fails the whole parse here with a
             * JsonSyntaxException.
             */
            @SerializedName("userid")
            private var userid: Int? = null

            /**
             * This key is camel-cased, while FamilyMember reads the lowercase "usedspace". Gson
             * matches keys case-sensitively, so the two spellings are not interchangeable.
             */
            @SerializedName("usedSpace")
            private var usedSpace: Long? = null

            @SerializedName("name")
            private var name: String? = null

            @SerializedName("plan")
            private var plan: Plan? = null

            //region BonusSpaceFlag class
            class BonusSpaceFlag {
                /**
                 * Every field is nullable, so a response that leaves out a bonus entry yields null
                 * rather than false or 0. Readers must tell "absent" apart from a real false or 0
                 * value.
                 */
                @SerializedName("bonusGiftValue")
                private var bonusGiftValue: Long? = null

                @SerializedName("clickMeValue")
                private var clickMeValue: Long? = null

                @SerializedName("cloudGalleryInstallValue")
                private var cloudGalleryInstallValue: Long? = null

                @SerializedName("cloudGalleryRateValue")
                private var cloudGalleryRateValue: Long? = null

                @SerializedName("earnedSpace")
                private var earnedSpace: Long? = null

                @SerializedName("extra4GBValue")
                private var extra4GBValue: Long? = null

                @SerializedName("faceBookValue")
                private var faceBookValue: Long? = null

                /**
                 * This is kept as a raw Int exactly as received. Nothing in this class interprets
                 * its bits.
                 */
                @SerializedName("flags")
                private var flags: Int? = null

                @SerializedName("followusValue")
                private var followusValue: Long? = null

                @SerializedName("forthOfJulyValue")
                private var forthOfJulyValue: Long? = null

                @SerializedName("gLockInstallValue")
                private var gLockInstallValue: Long? = null

                @SerializedName("gLockReviewValue")
                private var gLockReviewValue: Long? = null

                @SerializedName("googlePlusFollowusValue")
                private var googlePlusFollowusValue: Long? = null

                @SerializedName("googlePlusValue")
                private var googlePlusValue: Long? = null

                @SerializedName("instagramFollowValue")
                private var instagramFollowValue: Long? = null

                @SerializedName("is4htofJuly")
                private var is4htofJuly: Boolean? = null

                @SerializedName("isBonusGift")
                private var isBonusGift: Boolean? = null

                @SerializedName("isClickMe")
                private var isClickMe: Boolean? = null

                @SerializedName("isCloudGalleryInstall")
                private var isCloudGalleryInstall: Boolean? = null

                @SerializedName("isCloudGalleryRate")
                private var isCloudGalleryRate: Boolean? = null

                @SerializedName("isExtra4GB")
                private var isExtra4GB: Boolean? = null

                @SerializedName("isFaceBook")
                private var isFaceBook: Boolean? = null

                @SerializedName("isFollowus")
                private var isFollowus: Boolean? = null

                @SerializedName("isGLockInstall")
                private var isGLockInstall: Boolean? = null

                @SerializedName("isGLockReview")
                private var isGLockReview: Boolean? = null

                @SerializedName("isGooglePlus")
                private var isGooglePlus: Boolean? = null

                @SerializedName("isGooglePlusFollowus")
                private var isGooglePlusFollowus: Boolean? = null

                @SerializedName("isHalloweenOffer")
                private var isHalloweenOffer: Boolean? = null

                @SerializedName("isInstagramFollow")
                private var isInstagramFollow: Boolean? = null

                @SerializedName("isLikeus")
                private var isLikeus: Boolean? = null

                @SerializedName("isRate")
                private var isRate: Boolean? = null

                @SerializedName("isTwitter")
                private var isTwitter: Boolean? = null

                @SerializedName("isUHiveInstall")
                private var isUHiveInstall: Boolean? = null

                @SerializedName("isZoolzFollow")
                private var isZoolzFollow: Boolean? = null

                @SerializedName("isZoolzIntelligentReview")
                private var isZoolzIntelligentReview: Boolean? = null

                @SerializedName("likeusValue")
                private var likeusValue: Long? = null

                @SerializedName("rateValue")
                private var rateValue: Long? = null

                @SerializedName("twitterValue")
                private var twitterValue: Long? = null

                @SerializedName("uHiveInstallValue")
                private var uHiveInstallValue: Long? = null

                @SerializedName("zoolzFollowValue")
                private var zoolzFollowValue: Long? = null

                @SerializedName("zoolzIntelligentReviewValue")
                private var zoolzIntelligentReviewValue: Long? = null

                /**
                 * The string lists every field, with absent ones printed as "null", so a log line
                 * shows which keys the server actually sent. A new field must be added here by
                 * hand or it will be left out of the output.
                 */
                override fun toString(): String {
                    // The fields follow alphabetical order, matching the declaration order above,
                    // which makes a missing entry easy to spot when comparing.
                    return "BonusSpaceFlag(" +
                        "bonusGiftValue=$bonusGiftValue, " +
                        "clickMeValue=$clickMeValue, " +
                        "cloudGalleryInstallValue=$cloudGalleryInstallValue, " +
                        "cloudGalleryRateValue=$cloudGalleryRateValue, " +
                        "earnedSpace=$earnedSpace, " +
                        "extra4GBValue=$extra4GBValue, " +
                        "faceBookValue=$faceBookValue, " +
                        "flags=$flags, " +
                        "followusValue=$followusValue, " +
                        "forthOfJulyValue=$forthOfJulyValue, " +
                        "gLockInstallValue=$gLockInstallValue, " +
                        "gLockReviewValue=$gLockReviewValue, " +
                        "googlePlusFollowusValue=$googlePlusFollowusValue, " +
                        "googlePlusValue=$googlePlusValue, " +
                        "instagramFollowValue=$instagramFollowValue, " +
                        "is4htofJuly=$is4htofJuly, " +
                        "isBonusGift=$isBonusGift, " +
                        "isClickMe=$isClickMe, " +
                        "isCloudGalleryInstall=$isCloudGalleryInstall, " +
                        "isCloudGalleryRate=$isCloudGalleryRate, " +
                        "isExtra4GB=$isExtra4GB, " +
                        "isFaceBook=$isFaceBook, " +
                        "isFollowus=$isFollowus, " +
                        "isGLockInstall=$isGLockInstall, " +
                        "isGLockReview=$isGLockReview, " +
                        "isGooglePlus=$isGooglePlus, " +
                        "isGooglePlusFollowus=$isGooglePlusFollowus, " +
                        "isHalloweenOffer=$isHalloweenOffer, " +
                        "isInstagramFollow=$isInstagramFollow, " +
                        "isLikeus=$isLikeus, " +
                        "isRate=$isRate, " +
                        "isTwitter=$isTwitter, " +
                        "isUHiveInstall=$isUHiveInstall, " +
                        "isZoolzFollow=$isZoolzFollow, " +
                        "isZoolzIntelligentReview=$isZoolzIntelligentReview, " +
                        "likeusValue=$likeusValue, " +
                        "rateValue=$rateValue, " +
                        "twitterValue=$twitterValue, " +
                        "uHiveInstallValue=$uHiveInstallValue, " +
                        "zoolzFollowValue=$zoolzFollowValue, " +
                        "zoolzIntelligentReviewValue=$zoolzIntelligentReviewValue" +
                        ")"
                }
            }
            //endregion

            //region FamilyMember Data Class
            data class FamilyMember(
                @SerializedName("userid")
                var userid: Long? = 0L,

                @SerializedName("name")
                var name: String? = "",

                @SerializedName("usedspace")
                var usedSpace: Long? = 0
            )
            //endregion

            //region FamilyPlan class
            data class FamilyPlan(
                /*
                * Source user id
                * */
                @SerializedName("user_source_id") var userSourceId: Long? = 0,
                /*
                * Family Plan Used Space Size
                * */
                @SerializedName("familyUsedSpace") var familyUsedSpace: Long? = 0,
                /*
                * Family id
                * */
                @SerializedName("familyId") var familyId: Long? = 0,
                /*
                * PLAN capacity
                * */
                @SerializedName("plan_capacity") var planCapacity: Long? = 0,
                /*
                * Family plan number of users
                * */
                @SerializedName("number_of_users") var numberOfUsers: Int? = 0,
                /*
                * Family available space
                * */
                @SerializedName("availableSpace") var availableSpace: Long? = 0,
                /*
                * Family link
                * */
                @SerializedName("family_link") var familyLink: String? = "",
                /*
                * Family plan available users
                * */
                @SerializedName("availableUsers") var availableUsers: Int? = 0,

                @SerializedName("members") var members: List<FamilyMember>? = listOf()
            ) //endregion

            //region FilesInfo class
            class FilesInfo {
                /**
                 * Each category has a Count as Int and a Size as Long. A size above 2,147,483,647
                 * still parses, but a count that large would fail the parse.
                 */
                @SerializedName("appsCount")
                private var appsCount: Int? = null

                @SerializedName("appsSize")
                private var appsSize: Long? = null

                @SerializedName("bookmarksCount")
                private var bookmarksCount: Int? = null

                @SerializedName("bookmarksSize")
                private var bookmarksSize: Long? = null

                @SerializedName("calendarCount")
                private var calendarCount: Int? = null

                @SerializedName("calendarSize")
                private var calendarSize: Long? = null

                @SerializedName("callLogCount")
                private var callLogCount: Int? = null

                @SerializedName("callLogSize")
                private var callLogSize: Long? = null

                @SerializedName("contactsCount")
                private var contactsCount: Int? = null

                @SerializedName("contactsSize")
                private var contactsSize: Long? = null

                /**
                 * The files counters sit alongside the app, contact, message and other category
                 * counters. Nothing in this class adds the categories together into a total.
                 */
                @SerializedName("filesCount")
                private var filesCount: Int? = null

                @SerializedName("filesSize")
                private var filesSize: Long? = null

                @SerializedName("messagesCount")
                private var messagesCount: Int? = null

                @SerializedName("messagesSize")
                private var messagesSize: Long? = null

                @SerializedName("musicCount")
                private var musicCount: Int? = null

                @SerializedName("musicSize")
                private var musicSize: Long? = null

                @SerializedName("photosCount")
                private var photosCount: Int? = null

                @SerializedName("photosSize")
                private var photosSize: Long? = null

                @SerializedName("settingsCount")
                private var settingsCount: Int? = null

                @SerializedName("settingsSize")
                private var settingsSize: Long? = null

                /**
                 * smartApps has its own pair of keys, separate from appsCount and appsSize. A
                 * change to one pair does not carry over to the other.
                 */
                @SerializedName("smartAppsCount")
                private var smartAppsCount: Int? = null

                @SerializedName("smartAppsSize")
                private var smartAppsSize: Long? = null
            }
        }
    }
}
