/*
 * Room type converters that store shared-item metadata and preview-file lists as Gson JSON text
 * columns, and read them back when rows are loaded.
 */
package com.obrono.gcloudbackup.data.local.entity

import androidx.room.TypeConverter
import com.obrono.gcloudbackup.domain.model.SharedItemMetadata
import com.obrono.gcloudbackup.domain.model.SharedItemPreviewFile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SharedItemConverters {
    private val gson = Gson()

    @TypeConverter
    fun fromMetadata(metadata: SharedItemMetadata?): String? = metadata?.let { gson.toJson(it) }

    /**
     * A null column stays null; otherwise the JSON text is parsed into a metadata object.
     */
    @TypeConverter
    fun toMetadata(json: String?): SharedItemMetadata? = json?.let {
        gson.fromJson(it, SharedItemMetadata::class.java)
    }

    @TypeConverter
    fun fromPreviewFiles(previewFiles: List<SharedItemPreviewFile>): String = gson.toJson(previewFiles)

    /**
     * The TypeToken keeps the list's element type so Gson builds SharedItemPreviewFile objects. A
     * null parse result, as for the JSON text null, becomes an empty list.
     */
    @TypeConverter
    fun toPreviewFiles(json: String): List<SharedItemPreviewFile> =
        gson.fromJson(json, object : TypeToken<List<SharedItemPreviewFile>>() {}.type) ?: emptyList()
}
