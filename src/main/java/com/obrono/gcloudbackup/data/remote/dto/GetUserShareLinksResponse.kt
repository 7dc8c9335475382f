/*
 * Maps a share-link listing reply onto Kotlin properties through Gson, turning keys that are
 * mostly snake_case into camelCase names. The outer class carries the message, error code, result
 * flag, the list of ShareLinkInfo entries and an optional nextMarker string.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Response model for GetUserShareLinks API call
 */
data class GetUserShareLinksResponse(
    @SerializedName("message")
    val message: String,
    
    @SerializedName("error_code")
    val errorCode: Int = 0,
    
    @SerializedName("result")
    val result: Boolean = true,
    
    @SerializedName("share_links")
    val shareLinks: List<ShareLinkInfo>,
    
    @SerializedName("nextMarker")
    val nextMarker: String? = null
) {
    /**
     * One link's details: the timestamps stay as the strings the server sends, and lastAccessedAt
     * is the only nullable field in this class.
     */
    data class ShareLinkInfo(
        @SerializedName("id")
        val id: Long,
        
        @SerializedName("share_token")
        val shareToken: String,
        
        @SerializedName("is_active")
        val isActive: Boolean,
        
        @SerializedName("created_at")
        val createdAt: String,
        
        @SerializedName("files_count")
        val filesCount: Int,
        
        @SerializedName("access_count")
        val accessCount: Int,
        
        @SerializedName("last_accessed_at")
        val lastAccessedAt: String? = null
    )
}
