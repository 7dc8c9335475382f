/*
 * Reads stored chat rows through the DAO and converts each to a ChatMessage with Gson, dropping
 * rows whose conversion gives null; invoke reads once, observeHistory re-maps every DAO emission,
 * and both turn failures into an empty list.
 */
package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.data.local.dao.AIChatMessageDao
import com.obrono.gcloudbackup.data.local.entity.toDomainModel
import com.obrono.gcloudbackup.domain.model.ai.ChatMessage
import com.google.gson.Gson
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import timber.log.Timber

/**
 * UseCase for loading persisted chat history.
 */
class LoadChatHistoryUseCase @Inject constructor(
    private val aiChatMessageDao: AIChatMessageDao,
    private val gson: Gson
) {

    /**
     * Loads all persisted chat messages. Invalid rows are skipped.
     */
    suspend operator fun invoke(): List<ChatMessage> {
        return try {
            val entities = aiChatMessageDao.getAllMessages()
            // Three rows with one null conversion yield two messages.
            entities.mapNotNull { entity ->
                entity.toDomainModel(gson)
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to load chat history")
            // Callers cannot tell this failure apart from having no saved history.
            emptyList()
        }
    }

    /**
     * Flow that emits chat history on any changes.
     */
    fun observeHistory(): Flow<List<ChatMessage>> {
        return aiChatMessageDao.observeAllMessages()
            .map { entities ->
                entities.mapNotNull { entity ->
                    entity.toDomainModel(gson)
                }
            }
            .catch { e ->
                Timber.e(e, "Error observing chat history")
                // After this empty list the flow completes, so later DAO updates are not seen.
                emit(emptyList())
            }
    }
}
