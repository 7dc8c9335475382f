/*
 * Holds a server reply listing file changes, read from JSON by Gson. Every property is nullable
 * with a null default, so Kotlin gives the class a no-argument constructor and any field absent
 * from the JSON stays null.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.obrono.gcloudbackup.domain.model.FileChangeType
import com.google.gson.annotations.SerializedName

data class GetFilesChangesResponse(
    @SerializedName("message") var message: String? = null,
    @SerializedName("error_code") val errorCode: Int? = null,
    @SerializedName("result") var result: Boolean? = null,
    @SerializedName("nextMarker") val nextMarker: String? = null,
    @SerializedName("filesChanges") var filesChanges: List<FilesChangesResponseFilesChanges>? = null
) {

    /**
     * One change entry: action and fileType stay raw integers, while type is read into the
     * FileChangeType enum.
     */
    data class FilesChangesResponseFilesChanges(
        @SerializedName("id") val id: Long? = null,
        @SerializedName("fileId") val fileId: Long? = null,
        @SerializedName("userId") val userId: Long? = null,
        @SerializedName("deviceId") val deviceId: Long? = null,
        @SerializedName("devicePath") val devicePath: String? = null,
        @SerializedName("fileType") val fileType: Int? = null,
        @SerializedName("action") val action: Int? = null,
        @SerializedName("type") val type: FileChangeType? = null,
        @SerializedName("createDate") val createDate: Long? = null
    )
}
