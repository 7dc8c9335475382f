package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

// Data.Machine records a device's details; its Files class holds the device's file statistics.
data class FullUserInfoResponse (

    @SerializedName("data") val data : Data?,
    @SerializedName("message") val message : String,
    @SerializedName("status") val status : Int
){
    /**
     * Gson fills fields by reflection and skips Kotlin's null checks, so a response without
     * "machine" leaves null here despite the non-null type. The outer data field is declared
     * nullable for the same kind of missing key.
     */
    data class Data (
        @SerializedName("machine") val machine: Machine
    ){
        /**
         * Every field is private and only set by Gson. A missing key leaves null even in String
         * fields, and fields typed Any? get whatever Gson builds for the raw JSON value, such as a
         * map, a Double or a String.
         */
        data class Machine (

            @SerializedName("androidVersion") private val androidVersion: String,
            @SerializedName("batteryLevel") private val batteryLevel: Int?,
            @SerializedName("buildNumber") private val buildNumber: String,
            @SerializedName("connection") private val connection: Int?,
            @SerializedName("country") private val country: String,
            @SerializedName("createDate") private val createDate: String,
            @SerializedName("deleteDate") private val deleteDate: Any?,
            @SerializedName("deviceID") private val deviceID: Int?,
            @SerializedName("deviceSetting") private val deviceSetting: Any?,
            @SerializedName("displayName") private val displayName: String,
            @SerializedName("externalSDCard") private val externalSDCard: Any?,
            @SerializedName("files") private val files: Files?,
            @SerializedName("flags") private val flags: Flags?,
            @SerializedName("googleDeviceID") private val googleDeviceID: String,
            @SerializedName("imei") private val imei: String,
            @SerializedName("internalSDCard") private val internalSDCard: Any?,
            @SerializedName("ipAddress") private val ipAddress: String,
            @SerializedName("isBackUp") private val isBackUp: Boolean?,
            @SerializedName("language") private val language: String,
            @SerializedName("lastActionDT") private val lastActionDT: String,
            @SerializedName("lastDownloadDT") private val lastDownloadDT: Any?,
            @SerializedName("lastUploadDT") private val lastUploadDT: String,
            @SerializedName("manufacturer") private val manufacturer: String,
            @SerializedName("modelNo") private val modelNo: String,
            @SerializedName("nickname") private val nickname: Any?,
            @SerializedName("promotion") private val promotion: Promotion?,
            @SerializedName("promotionSendDate") private val promotionSendDate: Any?,
            @SerializedName("retDevicePath") private val retDevicePath: String,
            @SerializedName("sn") private val sn: String,
            @SerializedName("status") private val status: Int?,
            @SerializedName("usedSpace") private val usedSpace: Long?,
            @SerializedName("call_logs_version") private val callLogsVersion: String,
            @SerializedName("call_logs_update_date") private val callLogsUpdateDate: String,
            @SerializedName("contacts_version") private val contactsVersion: String,
            @SerializedName("contacts_update_date") private val contactsUpdateDate: String,
            @SerializedName("messages_version") private val messagesVersion: String,
            @SerializedName("messages_update_date") private val messagesUpdateDate: String
        ){

            // Every parameter has a default, so Kotlin emits a no-arg constructor that Gson calls
            // first. A key absent from the JSON therefore stays 0, while an explicit JSON null
            // replaces it with null. Sizes are Long so values above 2,147,483,647 still parse. A
            // count past that limit in an Int field makes Gson fail the whole parse.
            data class Files (
                @SerializedName("appsCount") var appsCount: Int? = 0,
                @SerializedName("appsSize") var appsSize: Long? = 0,
                @SerializedName("bookmarksCount") var bookmarksCount: Int? = 0,
                @SerializedName("bookmarksSize") var bookmarksSize: Long? = 0,
                @SerializedName("calendarCount") var calendarCount: Int? = 0,
                @SerializedName("calendarSize") var calendarSize: Long? = 0,
                @SerializedName("callLogCount") var callLogCount: Int? = 0,
                @SerializedName("callLogSize") var callLogSize: Long? = 0,
                @SerializedName("contactsCount") var contactsCount: Int? = 0,
                @SerializedName("contactsSize") var contactsSize: Long? = 0,
                @SerializedName("filesCount") var filesCount: Int? = 0,
                @SerializedName("filesSize") var filesSize: Long? = 0,
                @SerializedName("messagesCount") var messagesCount: Int? = 0,
                @SerializedName("messagesSize") var messagesSize: Long? = 0,
                @SerializedName("musicCount") var musicCount: Int? = 0,
                @SerializedName("musicSize") var musicSize: Long? = 0,
                @SerializedName("photosCount") var photosCount: Int? = 0,
                @SerializedName("photosSize") var photosSize: Long? = 0,
                @SerializedName("settingsCount") var settingsCount: Int? = 0,
                @SerializedName("settingsSize") var settingsSize: Long? = 0,
                @SerializedName("smartAppsCount") var smartAppsCount: Int? = 0,
                @SerializedName("smartAppsSize") var smartAppsSize: Long? = 0,
                @SerializedName("totalContactsPerFile") var totalContactsPerFile: Int? = 0,
                @SerializedName("totalCount") var totalCount: Int? = 0,
                @SerializedName("totalSize") var totalSize: Long? = 0,
                @SerializedName("videosCount") var videosCount: Int? = 0,
                @SerializedName("videosSize") var videosSize: Long? = 0

            )
        }
    }
}
