/*
 * Gson-mapped reply to a batch face-ungroup call, carrying status fields, an ungrouped count, the
 * ungrouped faces and a primary face.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

/**
 * The message, the face list and the primary face are nullable, so callers must handle a reply
 * that leaves them out.
 */
data class UngroupFacesBatchResponse(
    @SerializedName("message")        val message: String?,
    @SerializedName("error_code")     val errorCode: Int = 0,
    @SerializedName("result")         val result: Boolean = true,
    @SerializedName("ungrouped_count") val ungroupedCount: Int = 0,
    @SerializedName("ungrouped_faces") val ungroupedFaces: List<FaceDto>?,
    @SerializedName("primary_face")   val primaryFace: FaceDto?
)
