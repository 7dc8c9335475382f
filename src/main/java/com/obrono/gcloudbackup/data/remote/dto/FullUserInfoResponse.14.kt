package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, which Gson
 * uses. Keys missing from the JSON keep their defaults, but a key sent as JSON null overwrites
 * them with null. That is why the fields stay nullable, and readers still need null checks.
 */
data class FullUserInfoResponse(
    @SerializedName("data")
    var data: Data? = Data(),
) {
    /**
     * The same rule applies here. An absent "user" key leaves an empty User() in place, while an
     * explicit null leaves user as null.
     */
    data class Data(
        @SerializedName("user")
        var user: User? = User(),
    ) {
        class User {
            /**
             * Per-category counts and sizes of a user's files.
             */
            data class FilesInfo(
                @SerializedName("appsCount")
                var appsCount: Int? = 0,
                @SerializedName("appsSize")
                var appsSize: Long? = 0L,
                @SerializedName("bookmarksCount")
                var bookmarksCount: Int? = 0,
                @SerializedName("bookmarksSize")
                var bookmarksSize: Long? = 0L,
                @SerializedName("calendarCount")
                var calendarCount: Int? = 0,
                @SerializedName("calendarSize")
                var calendarSize: Long? = 0L,
                @SerializedName("callLogCount")
                var callLogCount: Int? = 0,
                @SerializedName("callLogSize")
                var callLogSize: Long? = 0L,
                @SerializedName("contactsCount")
                var contactsCount: Int? = 0,
                @SerializedName("contactsSize")
                var contactsSize: Long? = 0L,
                @SerializedName("filesCount")
                var filesCount: Int? = 0,
                @SerializedName("filesSize")
                var filesSize: Long? = 0L,
                @SerializedName("messagesCount")
                var messagesCount: Int? = 0,
                @SerializedName("messagesSize")
                var messagesSize: Long? = 0L,
                @SerializedName("musicCount")
                var musicCount: Int? = 0,
                @SerializedName("musicSize")
                var musicSize: Long? = 0L,
                @SerializedName("photosCount")
                var photosCount: Int? = 0,
                @SerializedName("photosSize")
                var photosSize: Long? = 0L,
                @SerializedName("settingsCount")
                var settingsCount: Int? = 0,
                @SerializedName("settingsSize")
                var settingsSize: Long? = 0L,
                @SerializedName("smartAppsCount")
                var smartAppsCount: Int? = 0,
                @SerializedName("smartAppsSize")
                var smartAppsSize: Long? = 0L,
                @SerializedName("totalContactsPerFile")
                var totalContactsPerFile: Int? = 0,
                @SerializedName("totalCount")
                var totalCount: Int? = 0,
                @SerializedName("totalSize")
                var totalSize: Long? = 0L,
                @SerializedName("videosCount")
                var videosCount: Int? = 0,
                @SerializedName("videosSize")
                var videosSize: Long? = 0L,
            )
        }
    }
}
