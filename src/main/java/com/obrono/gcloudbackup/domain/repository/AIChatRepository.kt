package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.PhotoSearchResult
import com.obrono.gcloudbackup.domain.model.ai.SearchCriteria
import com.obrono.gcloudbackup.domain.model.ai.WelcomeData

import kotlinx.coroutines.flow.Flow

/**
 * Every call returns a Flow of RequestState instead of a value. clearChatHistory is also suspend,
 * so it must be called inside a coroutine before its flow can be collected. loadMoreResults takes
 * the same criteria as searchPhotos plus a marker.
 */
interface AIChatRepository {
    
    /**
     * Search photos with filters
     */
    fun searchPhotos(searchCriteria: SearchCriteria?): Flow<RequestState<PhotoSearchResult>>
    
    /**
     * Send chat message to AI
     */
    fun sendChatMessage(
        message: String
    ): Flow<RequestState<AIChatResult>>
    
    /**
     * Get AI context status
     */
    fun getAIContext(): Flow<RequestState<AIContextResult>>
    
    /**
     * Load more search results (pagination)
     */
    fun loadMoreResults(
        searchCriteria: SearchCriteria,
        nextMarker: String
    ): Flow<RequestState<PhotoSearchResult>>
    
    /**
     * Get welcome message
     * @param language Language code for the welcome message (e.g., "en", "fr").
     */
    fun getWelcome(language: String? = null): Flow<RequestState<WelcomeData>>
    
    /**
     * Clear AI chat history for the current user.
     * 
     * @return Flow of RequestState with Unit data on success
     */
    suspend fun clearChatHistory(): Flow<RequestState<Unit>>
    
    /**
     * Get reprocessing status for unprocessed files.
     * 
     * @return Flow of RequestState with ReprocessingResult on success
     */
    fun getReprocessingStatus(): Flow<RequestState<ReprocessingResult>>
}
