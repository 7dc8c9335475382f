package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

// Full user info response: the user with their file counts and sizes,
// the how-it-works flags and the plan details.
class FullUserInfoResponse {

    /**
     * Wrapper for the "user" key. If the key is missing or null, user stays null, so callers must
     * null-check it before reading anything inside.
     */
    data class Data(
        @SerializedName("user")
        var user: User? = null

    ) {

        /**
         * Every field is private and nullable. Gson fills private fields by reflection, so private
         * does not block deserialising. Any key the JSON omits stays null. The locale field
         * resolves to Data.Locale, a sibling type declared in Data rather than inside User.
         */
        data class User(
            @SerializedName("userId")
            private var userId: Int? = null,
            @SerializedName("userPass")
            private var userPass: String? = null,
            @SerializedName("userName")
            private var userName: String? = null,
            @SerializedName("email")
            private var email: String? = null,
            @SerializedName("createDate")
            private var createDate: String? = null,
            @SerializedName("filesInfo")
            private var filesInfo: FilesInfo? = null,
            @SerializedName("plan")
            private var plan: Plan? = null,
            @SerializedName("howItWorks")
            private var howItWorks: HowItWorks? = null,
            @SerializedName("locale")
            private var locale: Locale? = null

        ) {

            /**
             * Counts are Int, but sizes are Long because byte totals can pass Int.MAX_VALUE
             * (2,147,483,647). For example, 3 GB is 3,221,225,472 bytes, which would overflow an
             * Int.
             */
            data class FilesInfo(
                @SerializedName("appsCount")
                private var appsCount: Int? = null,
                @SerializedName("appsSize")
                private var appsSize: Long? = null,
                @SerializedName("bookmarksCount")
                private var bookmarksCount: Int? = null,
                @SerializedName("bookmarksSize")
                private var bookmarksSize: Long? = null,
                @SerializedName("calendarCount")
                private var calendarCount: Int? = null,
                @SerializedName("calendarSize")
                private var calendarSize: Long? = null,
                @SerializedName("callLogCount")
                private var callLogCount: Int? = null,
                @SerializedName("callLogSize")
                private var callLogSize: Long? = null,
                @SerializedName("contactsCount")
                private var contactsCount: Int? = null,
                @SerializedName("contactsSize")
                private var contactsSize: Long? = null,
                @SerializedName("filesCount")
                private var filesCount: Int? = null,
                @SerializedName("filesSize")
                private var filesSize: Long? = null,
                @SerializedName("messagesCount")
                private var messagesCount: Int? = null,
                @SerializedName("messagesSize")
                private var messagesSize: Long? = null,
                @SerializedName("musicCount")
                private var musicCount: Int? = null,
                @SerializedName("musicSize")
                private var musicSize: Long? = null,
                @SerializedName("photosCount")
                private var photosCount: Int? = null,
                @SerializedName("photosSize")
                private var photosSize: Long? = null,
                @SerializedName("settingsCount")
                private var settingsCount: Int? = null,
                @SerializedName("settingsSize")
                private var settingsSize: Long? = null,
                @SerializedName("smartAppsCount")
                private var smartAppsCount: Int? = null,
                @SerializedName("smartAppsSize")
                private var smartAppsSize: Long? = null,
                @SerializedName("totalContactsPerFile")
                private var totalContactsPerFile: Int? = null,
                @SerializedName("totalCount")
                private var totalCount: Int? = null,
                @SerializedName("totalSize")
                private var totalSize: Long? = null,
                @SerializedName("videosCount")
                private var videosCount: Int? = null,
                @SerializedName("videosSize")
                private var videosSize: Long? = null

            )

            /**
             * Every parameter has a default, so Kotlin generates a no-arg constructor and Gson
             * builds the object through it. A key absent from the JSON keeps its default (0 or
             * false). An explicit JSON null still overwrites it with null.
             */
            data class HowItWorks(
                @SerializedName("flags")
                var flags: Int? = 0,
                @SerializedName("isLandPage")
                var isLandPage: Boolean? = false,
                @SerializedName("isSettings")
                var isSettings: Boolean? = false
            )

            /**
             * Absent keys keep the defaults here too: 0, false or an empty string. An explicit
             * null still comes through as null. Capacity is Long for the same overflow reason as
             * the file sizes.
             */
            data class Plan(
                @SerializedName("capacity")
                var capacity: Long? = 0,
                @SerializedName("createDate")
                var createDate: String? = "",
                @SerializedName("externalId")
                var externalId: String? = "",
                @SerializedName("isFamily")
                var isFamily: Boolean? = false,
                @SerializedName("isFreePlan")
                var isFreePlan: Boolean? = false,
                @SerializedName("numberOfUsers")
                var numberOfUsers: Int? = 0,
                @SerializedName("planId")
                var planId: Int? = 0,
                @SerializedName("planName")
                var planName: String? = "",
                @SerializedName("subFreq")
                var subFreq: Int? = 0
            )
        }

        /**
         * All fields default to null, so a partial locale object leaves the missing values null.
         */
        data class Locale(
            @SerializedName("countryCode")
            private var countryCode: String? = null,
            @SerializedName("language")
            private var language: String? = null,
            @SerializedName("currencyCode")
            private var currencyCode: String? = null,
            @SerializedName("isRightToLeft")
            private var isRightToLeft: Boolean? = null,
            @SerializedName("weekFirstDay")
            private var weekFirstDay: Int? = null

        )
    }

}
