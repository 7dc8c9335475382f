/*
 * Hands one AI search result set from a writer to a later reader through process-wide singleton
 * state. A caller stores everything at once with setSearchData; a reader then takes the file list
 * and the initial photo ID once each, while the count, marker, criteria, message, query and chat
 * message ID stay readable until the next set or clear. Most accessors lock on the object, so a
 * concurrent write is not seen half-applied.
 */
package com.obrono.gcloudbackup.presentation.ai

import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.model.ai.SearchCriteria

/**
 * Temporary holder for AI search results and an optional initial photo ID.
 * Files and the initial photo ID are cleared once consumed.
 */
object AISearchDataHolder {
    private var _files: List<AIMediaFile>? = null
    private var _totalCount: Int = 0
    private var _nextMarker: String? = null
    private var _searchCriteria: SearchCriteria? = null
    private var _searchMessage: String = ""
    private var _searchQuery: String = ""
    private var _initialPhotoId: Long? = null
    private var _chatMessageId: String? = null

    /**
     * Replaces every field, so optional arguments left out reset any earlier criteria, photo ID or
     * chat message ID to null.
     */
    @Synchronized
    fun setSearchData(
        files: List<AIMediaFile>,
        totalCount: Int,
        nextMarker: String?,
        searchMessage: String,
        searchQuery: String,
        searchCriteria: SearchCriteria? = null,
        initialPhotoId: Long? = null,
        chatMessageId: String? = null,
    ) {
        _files = files
        _totalCount = totalCount
        _nextMarker = nextMarker
        _searchCriteria = searchCriteria
        _searchMessage = searchMessage
        _searchQuery = searchQuery
        _initialPhotoId = initialPhotoId
        _chatMessageId = chatMessageId
    }

    @Synchronized
    fun consumeFiles(): List<AIMediaFile> {
        // Yields an empty list if nothing was stored or the files were already consumed, so a
        // second call gets empty.
        val result = _files ?: emptyList()
        _files = null
        return result
    }

    val totalCount: Int
        @Synchronized get() = _totalCount

    val nextMarker: String?
        @Synchronized get() = _nextMarker

    val searchCriteria: SearchCriteria?
        @Synchronized get() = _searchCriteria

    val searchMessage: String
        @Synchronized get() = _searchMessage

    val searchQuery: String
        @Synchronized get() = _searchQuery

    fun consumeInitialPhotoId(): Long? {
        val result = _initialPhotoId
        _initialPhotoId = null
        return result
    }

    /**
     * Not cleared on read; it persists until the next setSearchData or clear.
     */
    val chatMessageId: String? get() = _chatMessageId

    @Synchronized
    fun clear() {
        _files = null
        _totalCount = 0
        _nextMarker = null
        _searchCriteria = null
        _searchMessage = ""
        _searchQuery = ""
        _initialPhotoId = null
        _chatMessageId = null
    }
}
