/*
 * Turns an optional photo search result into JSON with Gson and saves it, along with new content
 * text, on a chat message through the DAO, logging success or failure.
 */
package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.data.local.dao.AIChatMessageDao
import com.obrono.gcloudbackup.domain.model.ai.PhotoSearchResult
import com.google.gson.Gson
import javax.inject.Inject
import timber.log.Timber

/**
 * Use case for updating the search result data in a chat message.
 */
class UpdateChatSearchResultUseCase @Inject constructor(
    private val aiChatMessageDao: AIChatMessageDao,
    private val gson: Gson
) {
    suspend operator fun invoke(
        messageId: String,
        searchResult: PhotoSearchResult?,
        content: String
    ) {
        try {
            // A null result is passed to the DAO as null instead of being serialized.
            val searchResultJson = searchResult?.let { gson.toJson(it) }
            aiChatMessageDao.updateSearchResult(messageId, searchResultJson, content)
            Timber.d("Updated search result for message: $messageId")
        } catch (e: Exception) {
            // Any exception is logged and swallowed, so callers get no signal that the update
            // failed.
            Timber.e(e, "Failed to update search result for message: $messageId")
        }
    }
}
