/*
 * Converts a list of nullable Long ids to JSON text and back with Gson; a null list or null text
 * passes through as null in both directions.
 */
package com.obrono.gcloudbackup.data.local.entity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class FileIdsConverter {
    private val gson = Gson()

    fun fromFileIds(fileIds: List<Long?>?): String? {
        return fileIds?.let { gson.toJson(it) }
    }

    fun toFileIds(json: String?): List<Long?>? {
        return json?.let {
            val type = object : TypeToken<List<Long?>?>() {}.type
            gson.fromJson<List<Long?>?>(it, type)
        }
    }
}
