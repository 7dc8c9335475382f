package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.data.local.dao.AIChatMessageDao
import com.obrono.gcloudbackup.data.local.entity.shouldPersist
import com.obrono.gcloudbackup.data.local.entity.toEntity
import com.obrono.gcloudbackup.domain.model.ai.ChatMessage
import com.google.gson.Gson
import javax.inject.Inject
import timber.log.Timber

/**
 * UseCase for persisting chat messages to local storage.
 * Enforces a 100 message limit and skips messages that should not be persisted.
 */
class SaveChatMessageUseCase @Inject constructor(
    private val aiChatMessageDao: AIChatMessageDao,
    private val gson: Gson
) {
    companion object {
        /**
         * Upper bound on stored rows, checked after each insert.
         */
        const val MAX_MESSAGES = 100
    }

    /**
     * Persists a chat message to local storage.
     * - Messages for which shouldPersist() is false are not persisted.
     * - Enforces 100 message rolling limit by deleting oldest after 100.
     */
    suspend operator fun invoke(message: ChatMessage) {
        try {
            if (!message.shouldPersist()) {
                Timber.d("Skipping persistence for ${message.type} message")
                return
            }

            // Save the message
            val entity = message.toEntity(gson)
            // The insert comes before the count so the new message counts toward the limit. With
            // 100 stored, inserting one gives a count of 101 and deletes 1.
            aiChatMessageDao.insertMessage(entity)

            // Check if we need to cleanup old messages
            val count = aiChatMessageDao.getMessageCount()
            // Strictly greater than, so exactly MAX_MESSAGES rows remain after cleanup.
            if (count > MAX_MESSAGES) {
                val toDelete = count - MAX_MESSAGES
                aiChatMessageDao.deleteOldestMessages(toDelete)
                Timber.d("Deleted $toDelete oldest messages to enforce limit")
            }

            Timber.d("Saved chat message: ${message.id}, type: ${message.type}")
        } catch (e: Exception) {
            // Errors are logged and swallowed. If cleanup throws after the insert, the message
            // stays saved and the table stays over the limit until a later save trims it.
            Timber.e(e, "Failed to save chat message")
        }
    }
}
