package com.obrono.gcloudbackup.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

/**
 * Room entity for storing AI chat messages locally.
 */
@Entity(
    tableName = "ai_chat_messages",
    indices = [Index(value = ["timestamp"])]
)
/**
 * All fields here are String, Boolean or Long, so the JSON columns hold text produced by toEntity,
 * not by these converters.
 */
@TypeConverters(AIChatConverters::class)
data class AIChatMessageEntity(
    @PrimaryKey
    val id: String,

    /**
     * The message content
     */
    val content: String,

    /**
     * Whether this is a user message (true) or AI message (false)
     */
    val isUser: Boolean,

    /**
     * Timestamp when the message was created (in milliseconds)
     */
    val timestamp: Long,

    /**
     * Name of the message's MessageType
     */
    val type: String,

    /**
     * Serialized PhotoSearchResult (stored as JSON string)
     */
    val searchResultJson: String?,

    /**
     * Serialized list of HelpLinks (stored as JSON string)
     */
    val helpLinksJson: String?
)
