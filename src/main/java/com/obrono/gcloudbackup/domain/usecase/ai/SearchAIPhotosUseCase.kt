package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.PhotoSearchResult
import com.obrono.gcloudbackup.domain.model.ai.SearchCriteria
import com.obrono.gcloudbackup.domain.repository.AIChatRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * UseCase for searching photos by filters.
 */
class SearchAIPhotosUseCase @Inject constructor(
    private val repository: AIChatRepository
) {
    /**
     * Searches for photos matching the given filter criteria.
     */
    operator fun invoke(searchCriteria: SearchCriteria?): Flow<RequestState<PhotoSearchResult>> {
        // A null criteria is forwarded as-is; this use case adds no default or validation.
        return repository.searchPhotos(searchCriteria)
    }

    /**
     * Loads more results for pagination.
     */
    fun loadMore(searchCriteria: SearchCriteria, nextMarker: String): Flow<RequestState<PhotoSearchResult>> {
        // Unlike invoke, criteria must be non-null here. The marker is passed through unchanged
        // alongside the same criteria.
        return repository.loadMoreResults(searchCriteria, nextMarker)
    }
}
