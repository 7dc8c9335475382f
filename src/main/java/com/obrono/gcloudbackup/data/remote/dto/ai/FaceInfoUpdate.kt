/*
 * Describes a partial change to a face's name, relation, hidden flag or primary file, with every
 * field null by default.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Serialization goes through the custom serializer, which repeats these JSON keys by hand, so a
 * renamed key must change in both places.
 */
@JsonAdapter(FaceInfoUpdateSerializer::class)
data class FaceInfoUpdate(
    @SerializedName("name")
    val name: String? = null,

    @SerializedName("relation")
    val relation: Int? = null,

    @SerializedName("hidden")
    val hidden: Boolean? = null,

    @SerializedName("new_primary_file_id")
    val newPrimaryFileId: Long? = null
)
