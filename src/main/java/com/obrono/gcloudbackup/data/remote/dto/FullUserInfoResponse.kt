package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-arg constructor and Gson
 * keeps these defaults for keys absent from the JSON. A key sent as explicit null still overwrites
 * the default with null, so every field stays nullable.
 */
data class FullUserInfoResponse(
    @SerializedName("data")
    var data: Data? = Data()
) {
    /**
     * The "result" and "error_code" defaults of false and 0 are what callers read when the
     * response omits those keys.
     */
    data class Data(
        @SerializedName("error_code")
        var errorCode: Int? = 0,
        @SerializedName("machines")
        var machines: List<Machine>? = emptyList(),
        @SerializedName("message")
        var message: String? = "",
        @SerializedName("result")
        var result: Boolean? = false,
        @SerializedName("user")
        var user: User? = User()
    ) {
        /**
         * Fields typed Any receive whatever JSON shape Gson finds, so callers must type-check
         * before use. When a key is missing, the default is a bare Any(). The version and
         * update-date fields default to null rather than "", so a missing key stays distinct from
         * an empty value.
         */
        data class Machine(
            @SerializedName("androidVersion")
            var androidVersion: String? = "",
            @SerializedName("batteryLevel")
            var batteryLevel: Int? = 0,
            @SerializedName("buildNumber")
            var buildNumber: String? = "",
            @SerializedName("connection")
            var connection: Int? = 0,
            @SerializedName("country")
            var country: String? = "",
            @SerializedName("createDate")
            var createDate: String? = "",
            @SerializedName("deleteDate")
            var deleteDate: Any? = Any(),
            @SerializedName("deviceID")
            var deviceID: Int? = 0,
            @SerializedName("deviceSetting")
            var deviceSetting: Any? = Any(),
            @SerializedName("displayName")
            var displayName: String? = "",
            @SerializedName("externalSDCard")
            var externalSDCard: Any? = Any(),
            @SerializedName("files")
            var files: Files? = Files(),
            @SerializedName("flags")
            var flags: Flags? = Flags(),
            @SerializedName("googleDeviceID")
            var googleDeviceID: String? = "",
            @SerializedName("imei")
            var imei: String? = "",
            @SerializedName("internalSDCard")
            var internalSDCard: Any? = Any(),
            @SerializedName("ipAddress")
            var ipAddress: String? = "",
            @SerializedName("isBackUp")
            var isBackUp: Boolean? = false,
            @SerializedName("language")
            var language: String? = "",
            @SerializedName("lastActionDT")
            var lastActionDT: String? = "",
            @SerializedName("lastDownloadDT")
            var lastDownloadDT: Any? = Any(),
            @SerializedName("lastUploadDT")
            var lastUploadDT: String? = "",
            @SerializedName("manufacturer")
            var manufacturer: String? = "",
            @SerializedName("modelNo")
            var modelNo: String? = "",
            @SerializedName("nickname")
            var nickname: Any? = Any(),
            @SerializedName("promotion")
            var promotion: Promotion? = Promotion(),
            @SerializedName("promotionSendDate")
            var promotionSendDate: Any? = Any(),
            @SerializedName("retDevicePath")
            var retDevicePath: String? = "",
            @SerializedName("sn")
            var sn: String? = "",
            @SerializedName("status")
            var status: Int? = 0,
            @SerializedName("usedSpace")
            var usedSpace: Long? = 0L,
            @SerializedName("call_logs_version")
            var callLogsVersion: String? = null,
            @SerializedName("call_logs_update_date")
            var callLogsUpdateDate: String? = null,
            @SerializedName("contacts_version")
            var contactsVersion: String? = null,
            @SerializedName("contacts_update_date")
            var contactsUpdateDate: String? = null,
            @SerializedName("messages_version")
            var messagesVersion: String? = null,
            @SerializedName("messages_update_date")
            var messagesUpdateDate: String? = null
        )
    }
}
