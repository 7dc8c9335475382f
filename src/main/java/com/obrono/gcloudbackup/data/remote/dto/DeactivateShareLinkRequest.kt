/*
 * Request body naming, by share_link_id, the share link to deactivate.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class DeactivateShareLinkRequest(
    @SerializedName("share_link_id") val shareLinkId: Long
)
