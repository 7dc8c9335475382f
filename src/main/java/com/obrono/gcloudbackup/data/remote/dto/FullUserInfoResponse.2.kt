package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Holder for the nested response types. It declares no fields, so deserializing JSON straight into
 * this class keeps nothing.
 */
class FullUserInfoResponse {
    /**
     * Nested rather than inner, so Data and Machine hold no reference to an outer instance.
     * Machine has no no-argument constructor, so Gson allocates it without running the
     * constructor. Every property is nullable because a key missing from the JSON leaves null.
     * Properties typed Any? receive whatever Gson builds from the JSON value, such as a map, a
     * string or a Double.
     */
    class Data {
        // Device details plus the backup version and update date of call logs, contacts and messages
        data class Machine(
            @SerializedName("androidVersion") var androidVersion: String?,
            @SerializedName("batteryLevel") var batteryLevel: Int?,
            @SerializedName("buildNumber") var buildNumber: String?,
            @SerializedName("connection") var connection: Int?,
            @SerializedName("country") var country: String?,
            @SerializedName("createDate") var createDate: String?,
            @SerializedName("deleteDate") var deleteDate: Any?,
            @SerializedName("deviceID") var deviceID: Int?,
            @SerializedName("deviceSetting") var deviceSetting: Any?,
            @SerializedName("displayName") var displayName: String?,
            @SerializedName("externalSDCard") var externalSDCard: Any?,
            @SerializedName("files") var files: Files?,
            @SerializedName("flags") var flags: Flags?,
            @SerializedName("googleDeviceID") var googleDeviceID: String?,
            @SerializedName("imei") var imei: String?,
            @SerializedName("internalSDCard") var internalSDCard: Any?,
            @SerializedName("ipAddress") var ipAddress: String?,
            @SerializedName("isBackUp") var isBackUp: Boolean?,
            @SerializedName("language") var language: String?,
            @SerializedName("lastActionDT") var lastActionDT: String?,
            @SerializedName("lastDownloadDT") var lastDownloadDT: Any?,
            @SerializedName("lastUploadDT") var lastUploadDT: String?,
            @SerializedName("manufacturer") var manufacturer: String?,
            @SerializedName("modelNo") var modelNo: String?,
            @SerializedName("nickname") var nickname: Any?,
            @SerializedName("promotion") var promotion: Promotion?,
            @SerializedName("promotionSendDate") var promotionSendDate: Any?,
            @SerializedName("retDevicePath") var retDevicePath: String?,
            @SerializedName("sn") var sn: String?,
            @SerializedName("status") var status: Int?,
            @SerializedName("usedSpace") var usedSpace: Long?,
            @SerializedName("call_logs_version") var callLogsVersion: String?,
            @SerializedName("call_logs_update_date") var callLogsUpdateDate: String?,
            @SerializedName("contacts_version") var contactsVersion: String?,
            @SerializedName("contacts_update_date") var contactsUpdateDate: String?,
            @SerializedName("messages_version") var messagesVersion: String?,
            @SerializedName("messages_update_date") var messagesUpdateDate: String?

        )
    }

}
