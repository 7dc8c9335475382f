/*
 * Converts the chat message's extra data to and from JSON strings with one shared Gson instance,
 * so Room can store it in text columns. Each "from" method turns a non-null value into JSON, and
 * the matching "to" method parses it back. Null passes through unchanged in both directions. Any
 * parse failure returns null instead of throwing, so a malformed stored string reads back the same
 * as a missing value.
 */
package com.obrono.gcloudbackup.data.local.entity

import androidx.room.TypeConverter
import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.model.ai.HelpLink
import com.obrono.gcloudbackup.domain.model.ai.PhotoSearchResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Type converters for AIChatMessageEntity
 */
class AIChatConverters {
    private val gson = Gson()

    @TypeConverter
    fun fromPhotoSearchResult(value: PhotoSearchResult?): String? {
        return value?.let { gson.toJson(it) }
    }

    @TypeConverter
    fun toPhotoSearchResult(value: String?): PhotoSearchResult? {
        return value?.let {
            try {
                gson.fromJson(it, PhotoSearchResult::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    @TypeConverter
    fun fromHelpLinkList(value: List<HelpLink>?): String? {
        return value?.let { gson.toJson(it) }
    }

    @TypeConverter
    fun toHelpLinkList(value: String?): List<HelpLink>? {
        return value?.let {
            try {
                // The anonymous TypeToken subclass keeps the List<HelpLink> element type, which is
                // erased at runtime. Without it, Gson would fill the list with generic maps
                // instead of HelpLink objects.
                val type = object : TypeToken<List<HelpLink>>() {}.type
                gson.fromJson<List<HelpLink>>(it, type)
            } catch (e: Exception) {
                null
            }
        }
    }

    @TypeConverter
    fun fromAIMediaFileList(value: List<AIMediaFile>?): String? {
        return value?.let { gson.toJson(it) }
    }

    @TypeConverter
    fun toAIMediaFileList(value: String?): List<AIMediaFile>? {
        return value?.let {
            try {
                val type = object : TypeToken<List<AIMediaFile>>() {}.type
                gson.fromJson<List<AIMediaFile>>(it, type)
            } catch (e: Exception) {
                null
            }
        }
    }
}
