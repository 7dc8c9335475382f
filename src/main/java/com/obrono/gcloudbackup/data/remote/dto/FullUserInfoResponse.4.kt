package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

class FullUserInfoResponse {

    class Data {

        /**
         * Classes declared without "inner" hold no outer reference, so Gson can build Files on its
         * own.
         */
        class Machine {
            /**
             * Per-category counts and sizes for a single machine.
             */
            data class Files(
                @SerializedName("appsCount") private var appsCount: Int?,
                @SerializedName("appsSize") private var appsSize: Long?,
                @SerializedName("bookmarksCount") private var bookmarksCount: Int?,
                @SerializedName("bookmarksSize") private var bookmarksSize: Long?,
                @SerializedName("calendarCount") private var calendarCount: Int?,
                @SerializedName("calendarSize") private var calendarSize: Long?,
                @SerializedName("callLogCount") private var callLogCount: Int?,
                @SerializedName("callLogSize") private var callLogSize: Long?,
                @SerializedName("contactsCount") private var contactsCount: Int?,
                @SerializedName("contactsSize") private var contactsSize: Long?,
                @SerializedName("filesCount") private var filesCount: Int?,
                @SerializedName("filesSize") private var filesSize: Long?,
                @SerializedName("messagesCount") private var messagesCount: Int?,
                @SerializedName("messagesSize") private var messagesSize: Long?,
                @SerializedName("musicCount") private var musicCount: Int?,
                @SerializedName("musicSize") private var musicSize: Long?,
                @SerializedName("photosCount") private var photosCount: Int?,
                @SerializedName("photosSize") private var photosSize: Long?,
                @SerializedName("settingsCount") private var settingsCount: Int?,
                @SerializedName("settingsSize") private var settingsSize: Long?,
                @SerializedName("smartAppsCount") private var smartAppsCount: Int?,
                @SerializedName("smartAppsSize") private var smartAppsSize: Long?,
                @SerializedName("totalContactsPerFile") private var totalContactsPerFile: Int?,
                @SerializedName("totalCount") private var totalCount: Int?,
                @SerializedName("totalSize") private var totalSize: Long?,
                @SerializedName("videosCount") private var videosCount: Int?,
                @SerializedName("videosSize") private var videosSize: Long?
            )
        }
    }
}
