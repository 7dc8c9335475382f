/*
 * Gson-mapped record of one album change, with its album, user, action code, creation time and an
 * optional file ID list.
 */
package com.obrono.gcloudbackup.data.remote.dto.album

import com.google.gson.annotations.SerializedName

/**
 * Because metadata is typed Any?, Gson fills it with generic maps, lists, numbers or strings.
 */
data class AlbumChangeDto(
    @SerializedName("id") val id: Long,
    @SerializedName("albumId") val albumId: Long,
    @SerializedName("userId") val userId: Int,
    @SerializedName("action") val action: Int,
    @SerializedName("metadata") val metadata: Any? = null,
    @SerializedName("createDate") val createDate: Long,
    @SerializedName("fileIDs") val fileIDs: List<Long>? = null
)
