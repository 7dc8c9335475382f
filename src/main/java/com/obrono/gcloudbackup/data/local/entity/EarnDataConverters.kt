/*
 * Converts an Int list and an Int-to-Long map to JSON text and back with one shared Gson instance;
 * empty text decodes to an empty collection.
 */
package com.obrono.gcloudbackup.data.local.entity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Converters for complex types in EarnDataCache
 */
class EarnDataConverters {
    private val gson = Gson()
    
    fun fromIntList(value: List<Int>?): String {
        return gson.toJson(value)
    }
    
    fun toIntList(value: String): List<Int> {
        if (value.isEmpty()) return emptyList()
        val listType = object : TypeToken<List<Int>>() {}.type
        // fromIntList(null) writes the text null, which Gson parses back to null, so a null list
        // returns here as an empty list.
        return gson.fromJson(value, listType) ?: emptyList()
    }
    
    fun fromIntLongMap(value: Map<Int, Long>): String {
        return gson.toJson(value)
    }
    
    fun toIntLongMap(value: String): Map<Int, Long> {
        if (value.isEmpty()) return emptyMap()
        val mapType = object : TypeToken<Map<Int, Long>>() {}.type
        return gson.fromJson(value, mapType) ?: emptyMap()
    }
}
