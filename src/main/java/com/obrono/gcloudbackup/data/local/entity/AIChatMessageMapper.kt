/*
 * Maps chat messages between the domain ChatMessage and the stored AIChatMessageEntity, reading
 * and writing the two JSON columns with a Gson supplied by the caller. Reading is lenient. An
 * unknown type name falls back to TEXT. An unreadable JSON column becomes null and logs an error.
 * Any other failure drops the whole message by returning null. Writing stores the enum by its
 * name, so reading depends on MessageType constants keeping those names. shouldPersist separately
 * marks LOADING and ERROR messages as ones not to store.
 */
package com.obrono.gcloudbackup.data.local.entity

import com.obrono.gcloudbackup.domain.model.ai.ChatMessage
import com.obrono.gcloudbackup.domain.model.ai.HelpLink
import com.obrono.gcloudbackup.domain.model.ai.MessageType
import com.obrono.gcloudbackup.domain.model.ai.PhotoSearchResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import timber.log.Timber

/**
 * Converts AIChatMessageEntity to ChatMessage domain model
 */
fun AIChatMessageEntity.toDomainModel(gson: Gson): ChatMessage? {
    return try {
        ChatMessage(
            id = id,
            content = content,
            isUser = isUser,
            timestamp = timestamp,
            type = try {
                // valueOf needs the exact constant name that toEntity wrote, such as "TEXT". A
                // renamed or removed constant makes it throw IllegalArgumentException, which is
                // caught here.
                MessageType.valueOf(type)
            } catch (e: IllegalArgumentException) {
                Timber.w("Unknown message type: $type, defaulting to TEXT")
                MessageType.TEXT
            },
            searchResult = searchResultJson?.let {
                try {
                    gson.fromJson(it, PhotoSearchResult::class.java)
                } catch (e: Exception) {
                    Timber.e(e, "Failed to deserialize PhotoSearchResult")
                    null
                }
            },
            helpLinks = helpLinksJson?.let {
                try {
                    // The TypeToken captures the generic List<HelpLink> type, which would
                    // otherwise be erased at runtime.
                    val type = object : TypeToken<List<HelpLink>>() {}.type
                    gson.fromJson<List<HelpLink>>(it, type)
                } catch (e: Exception) {
                    Timber.e(e, "Failed to deserialize HelpLinks")
                    null
                }
            }
        )
    } catch (e: Exception) {
        // This catch is reached only for failures outside the inner catches, such as while
        // building ChatMessage. Callers therefore get null and must skip that message.
        Timber.e(e, "Failed to convert AIChatMessageEntity to ChatMessage")
        null
    }
}

/**
 * Converts ChatMessage domain model to AIChatMessageEntity
 */
fun ChatMessage.toEntity(gson: Gson): AIChatMessageEntity {
    return AIChatMessageEntity(
        id = id,
        content = content,
        isUser = isUser,
        timestamp = timestamp,
        type = type.name,
        searchResultJson = searchResult?.let {
            try {
                // If serialization fails, the column is stored as null, so the message is still
                // saved without its search result.
                gson.toJson(it)
            } catch (e: Exception) {
                Timber.e(e, "Failed to serialize PhotoSearchResult")
                null
            }
        },
        helpLinksJson = helpLinks?.let {
            try {
                gson.toJson(it)
            } catch (e: Exception) {
                Timber.e(e, "Failed to serialize HelpLinks")
                null
            }
        }
    )
}

/**
 * Filters out transient messages before persistence
 */
fun ChatMessage.shouldPersist(): Boolean {
    // Don't persist transient UI state messages
    return type != MessageType.LOADING && type != MessageType.ERROR
}
