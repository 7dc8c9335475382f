package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

// -- Credential -----------------------------------------------------------

data class GetDirectUploadCredentialRequest(
    @SerializedName("deviceID")  val deviceId: String,
    @SerializedName("fileName")  val fileName: String,
    @SerializedName("fileSize")  val fileSize: Long
)

/**
 * Response carrying the upload target the file bytes are sent to.
 */
data class GetDirectUploadCredentialResponse(
    @SerializedName("code")      val code: Int? = null,
    @SerializedName("message")   val message: String? = null,
    @SerializedName("uploadUrl") val uploadUrl: String? = null,
    @SerializedName("url")       val url: String? = null,            // fallback alias
    @SerializedName("headers")   val headers: Map<String, String>? = null,
    @SerializedName("fileID")    val fileId: String? = null,
    @SerializedName("expiresAt") val expiresAt: Long? = null
) {
    /** Resolve the signed upload URL regardless of which alias the backend used. */
    val resolvedUploadUrl: String? get() = uploadUrl ?: url
}

// -- Apply (verify & index) -----------------------------------------------

data class ApplyDirectUploadRequest(
    @SerializedName("fileName")          val fileName: String,
    @SerializedName("virtualFolderName") val virtualFolderName: String,
    @SerializedName("handle")            val handle: Int,
    @SerializedName("contentLength")     val contentLength: Long,
    @SerializedName("fileID")            val fileId: Long,
    @SerializedName("folderId")          val folderId: Int,
    @SerializedName("dateCreated")       val dateCreated: Long? = null,
    @SerializedName("dateModified")      val dateModified: Long? = null,
    @SerializedName("dateAccessed")      val dateAccessed: Long? = null,
    @SerializedName("fileType")          val fileType: String? = null
)
