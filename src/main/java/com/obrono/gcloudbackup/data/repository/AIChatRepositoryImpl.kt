/*
 * Wraps the server's AI photo-assistant endpoints. Each call runs in a cold Flow that emits
 * Loading and then a Success or an Error, and it maps transport DTOs into domain models. A chat
 * reply can carry search parameters, which become a SearchCriteria. toSearchParams turns that
 * criteria back into request parameters for searchPhotos, and for loadMoreResults together with
 * the server's nextMarker, so paging depends on reusing the same criteria with the latest marker.
 * Exceptions are caught inside each flow and turned into Error states through ErrorHandler.
 * clearChatHistory and getReprocessingStatus tolerate server failures, and only clearChatHistory
 * touches the local message store.
 */
package com.obrono.gcloudbackup.data.repository

import android.content.Context
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.AIChatMessageDao
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.ai.AIChatRequest
import com.obrono.gcloudbackup.data.remote.dto.ai.AISearchFile
import com.obrono.gcloudbackup.data.remote.dto.ai.AISearchParams
import com.obrono.gcloudbackup.data.remote.dto.ai.AISearchRequest
import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.model.ai.PhotoSearchResult
import com.obrono.gcloudbackup.domain.model.ai.PhotoStats
import com.obrono.gcloudbackup.domain.model.ai.SearchCriteria
import com.obrono.gcloudbackup.domain.model.ai.SuggestedPrompt
import com.obrono.gcloudbackup.domain.model.ai.WelcomeData
import com.obrono.gcloudbackup.domain.repository.AIChatRepository
import com.obrono.gcloudbackup.domain.repository.AIChatResult
import com.obrono.gcloudbackup.domain.repository.AIContextResult
import com.obrono.gcloudbackup.domain.repository.AuthRepository
import com.obrono.gcloudbackup.domain.repository.ReprocessingResult
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.UserSessionManager
import com.google.gson.GsonBuilder
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import timber.log.Timber

/**
 * Holds no mutable state of its own, so every returned flow is independent and repeats its network
 * call each time it is collected.
 */
class AIChatRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: Apis,
    private val userSessionManager: UserSessionManager,
    private val authRepository: AuthRepository,
    private val aiChatMessageDao: AIChatMessageDao
) : AIChatRepository {

    /**
     * Get AI context for the current user.
     */
    override fun getAIContext(): Flow<RequestState<AIContextResult>> = flow {
        // Loading is emitted before the try, so collectors see it even when the call throws at
        // once.
        emit(RequestState.Loading)

        Timber.tag(TAG).d("getAIContext: Starting request...")
        try {
            // Retrofit-style Response: a non-2xx status does not throw here; it shows up as
            // isSuccessful false with the payload in errorBody.
            val response = api.getAIContext()
            val body = response.body()
            Timber.tag(TAG).d("getAIContext: Response code=${response.code()}, isSuccessful=${response.isSuccessful}")
            Timber.tag(TAG).d("getAIContext: Body result=${body?.result}, cached=${body?.cached}, errorCode=${body?.errorCode}")

            // Success needs both an HTTP 2xx and the body's own result flag, so a 200 whose body
            // has result false is still reported as a failure.
            if (response.isSuccessful && body != null && body.result) {
                Timber.tag(TAG).d("getAIContext: SUCCESS - labels=${body.labelsCount}, faces=${body.facesCount}")
                emit(RequestState.Success(
                    AIContextResult(
                        cached = body.cached,
                        expiresIn = body.expiresIn,
                        facesCount = body.facesCount,
                        labelsCount = body.labelsCount
                    )
                ))
            } else {
                // When a body exists, the message is formatted from its errorCode so the server's
                // code reaches the UI. With no body, for example a non-2xx whose payload went to
                // errorBody, the generic context error string is used.
                val errorMsg = if (body != null) {
                    context.getString(R.string.error_code_format, body.errorCode)
                        ?: context.getString(R.string.ai_error_get_context)
                } else {
                    context.getString(R.string.ai_error_get_context)
                }
                // errorBody().string() consumes the raw error stream, which can be read only once;
                // here it is read only for the log.
                Timber.tag(TAG).e("getAIContext: FAILED - $errorMsg, rawBody=${response.errorBody()?.string()}")
                emit(RequestState.Error(errorMsg))
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "getAIContext: EXCEPTION - ${e.message}")
            // Whatever ErrorHandler.mapException produces for the exception becomes the Error
            // payload. This covers network, parsing and any other failure thrown inside the try.
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }


    /**
     * Get welcome message and initial data (stats + prompts in one call).
     */
    override fun getWelcome(language: String?): Flow<RequestState<WelcomeData>> = flow {
        emit(RequestState.Loading)

        Timber.tag(TAG).d("getWelcome: Starting request with language=$language...")
        try {
            val response = api.getAIWelcome(language)
            val body = response.body()
            Timber.tag(TAG).d("getWelcome: Response code=${response.code()}, isSuccessful=${response.isSuccessful}")
            Timber.tag(TAG).d("getWelcome: Body message=${body?.message}, prompts=${body?.samplePrompts?.size}")

            // Unlike getAIContext, no result flag is checked: any 2xx with a parsed body counts as
            // success.
            if (response.isSuccessful && body != null) {
                // Get user name from session (User object has name property directly)
                val currentUser = userSessionManager.getCurrentUser()
                // A null user, a null name and a whitespace-only name all collapse to an empty
                // string, so userName is never null.
                val userName = currentUser?.name?.takeIf { it.isNotBlank() } ?: ""
                Timber.tag(TAG).d("getWelcome: User name='$userName'")

                // Missing stats become all-zero counts rather than null, so the UI always has
                // numbers to show.
                val stats = body.stats?.let {
                    PhotoStats(
                        totalPhotos = it.totalPhotos,
                        totalVideos = it.totalVideos,
                        namedFaces = it.namedFaces
                    )
                } ?: PhotoStats(0, 0, 0)

                // Each server prompt gets an emoji chosen by keyword. Only a null list falls back
                // to the defaults, so an empty list from the server yields no prompts at all.
                val prompts = body.samplePrompts?.map { prompt ->
                    val (emoji, text) = extractEmojiAndText(prompt)
                    SuggestedPrompt(text = text, emoji = emoji)
                } ?: getDefaultPrompts()

                Timber.tag(TAG).d("getWelcome: SUCCESS - photos=${stats.totalPhotos}, videos=${stats.totalVideos}, prompts=${prompts.size}")
                // The greeting is trimmed, and a null capabilities list becomes an empty one.
                emit(RequestState.Success(
                    WelcomeData(
                        userName = userName,
                        greeting = body.message.trim(),
                        stats = stats,
                        suggestedPrompts = prompts,
                        capabilities = body.capabilities ?: emptyList()
                    )
                ))
            } else {
                Timber.tag(TAG).e("getWelcome: FAILED - code=${response.code()}, error=${response.errorBody()?.string()}")
                // Every failure here shows the same localized welcome error, whatever the server
                // returned in the error body.
                emit(RequestState.Error(context.getString(R.string.ai_error_get_welcome)))
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "getWelcome: EXCEPTION - ${e.message}")
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    /**
     * Send a chat message.
     */
    override fun sendChatMessage(message: String): Flow<RequestState<AIChatResult>> = flow {
        emit(RequestState.Loading)

        Timber.tag(TAG).d("sendChatMessage: Starting request with message='$message'")
        try {
            // Only the user's text is sent; no conversation history or search context is attached
            // in this request.
            val request = AIChatRequest(message = message)
            Timber.tag(TAG).d("sendChatMessage: Request body=$request")

            val response = api.sendAIChat(request)
            val body = response.body()
            Timber.tag(TAG).d("sendChatMessage: Response code=${response.code()}, isSuccessful=${response.isSuccessful}")
            Timber.tag(TAG).d("sendChatMessage: Body responseType=${body?.responseType}, message=${body?.message}")
            Timber.tag(TAG).d("sendChatMessage: Body searchParams labels=${body?.searchParams?.labels}, errorCode=${body?.errorCode}")

            // No result flag is checked here either; errorCode is only logged, and any 2xx with a
            // body is a success.
            if (response.isSuccessful && body != null) {
                // searchCriteria stays null when the reply has no search params, such as a plain
                // conversational answer. When params are present, they are copied field by field
                // into the domain model.
                val searchCriteria = body.searchParams?.let { params ->
                    Timber.tag(TAG).d("sendChatMessage: Parsing search params - labels=${params.labels}, faceNames=${params.faceNames}, dateStart=${params.dateStart}, dateEnd=${params.dateEnd}")
                    // sortBy is always set to DEFAULT_SORT_BY here, while limit is passed through
                    // as-is and may be null until toSearchParams fills it in.
                    SearchCriteria(
                        labels = params.labels,
                        faceRelations = params.faceRelations,
                        faceNames = params.faceNames,
                        dateStart = params.dateStart,
                        dateEnd = params.dateEnd,
                        locationName = params.locationName,
                        locationLat = params.locationLat,
                        locationLon = params.locationLon,
                        locationRadiusKm = params.locationRadiusKm,
                        textSearch = params.textSearch,
                        excludeLabels = params.excludeLabels,
                        deviceId = params.deviceId,
                        mediaType = params.mediaType,
                        sortBy = DEFAULT_SORT_BY,
                        limit = params.limit
                    )
                }

                Timber.tag(TAG).d("sendChatMessage: SUCCESS - responseType=${body.responseType}, hasSearchCriteria=${searchCriteria != null}")
                emit(RequestState.Success(
                    AIChatResult(
                        responseType = body.responseType,
                        message = body.message.trim(),
                        searchCriteria = searchCriteria
                    )
                ))
            } else {
                // The raw error body is only logged; the UI gets a fixed send-failure string.
                val errorMsg = response.errorBody()?.string()
                Timber.tag(TAG).e("sendChatMessage: FAILED - code=${response.code()}, errorBody=$errorMsg")
                emit(RequestState.Error(context.getString(R.string.ai_error_send_message)))
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "sendChatMessage: EXCEPTION - ${e.message}")
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    /**
     * Fills null sortBy and limit with "date" and 30, so even a SearchCriteria with every field
     * null still sends a sort and a page size. A null nextMarker requests the first page; the
     * marker from the previous response requests the page after it.
     */
    private fun SearchCriteria.toSearchParams(nextMarker: String? = null): AISearchParams {
        return AISearchParams(
            labels = labels,
            faceRelations = faceRelations,
            faceNames = faceNames,
            dateStart = dateStart,
            dateEnd = dateEnd,
            locationName = locationName,
            locationLat = locationLat,
            locationLon = locationLon,
            locationRadiusKm = locationRadiusKm,
            textSearch = textSearch,
            excludeLabels = excludeLabels,
            deviceId = deviceId,
            mediaType = mediaType,
            sortBy = sortBy ?: DEFAULT_SORT_BY,
            limit = limit ?: DEFAULT_PAGE_LIMIT,
            nextMarker = nextMarker
        )
    }

    /**
     * Maps each DTO to a domain file one-to-one, keeping order, and turns a null list into an
     * empty one. isFavorite arrives as a nullable Boolean but is stored as an Int flag: true maps
     * to 1, and both false and null map to 0.
     */
    internal fun mapResponseFiles(files: List<AISearchFile>?): List<AIMediaFile> {
        val mappedFiles = files?.map { file ->
            AIMediaFile(
                id = file.id,
                name = file.name,
                size = file.size,
                modificationDate = file.modificationDate,
                deviceId = file.deviceId,
                userId = file.userId,
                type = file.type,
                largeThumb = file.largeThumb,
                smallThumb = file.smallThumb,
                isFavorite = if (file.isFavorite == true) 1 else 0
            )
        } ?: emptyList()
        // These thumbnail counts feed only the log line and are skipped for an empty page.
        if (mappedFiles.isNotEmpty()) {
            // Count how many files carry each thumbnail kind
            val smallThumbCount = mappedFiles.count { !it.smallThumb.isNullOrEmpty() }
            val largeThumbCount = mappedFiles.count { !it.largeThumb.isNullOrEmpty() }
            Timber.tag(TAG).d("mapResponseFiles: ${mappedFiles.size} files, smallThumb=$smallThumbCount, largeThumb=$largeThumbCount")
        }
        return mappedFiles
    }

    /**
     * Search photos based on criteria.
     */
    override fun searchPhotos(
        searchCriteria: SearchCriteria?
    ): Flow<RequestState<PhotoSearchResult>> = flow {
        emit(RequestState.Loading)

        Timber.tag(TAG).d("searchPhotos: Starting request (2-step flow, no prompt)")
        Timber.tag(TAG).d("searchPhotos: SearchCriteria labels=${searchCriteria?.labels}, faceNames=${searchCriteria?.faceNames}")
        try {
            // A null criteria is replaced by an empty SearchCriteria. For example,
            // searchPhotos(null) still sends sortBy "date", limit 30 and no marker, which makes it
            // a first-page search.
            val searchParams = (searchCriteria ?: SearchCriteria()).toSearchParams()

            // message and queryContext are null, so the request carries only the structured
            // searchParams and no prompt text.
            val request = AISearchRequest(
                message = null,
                searchParams = searchParams,
                queryContext = null
            )

            // Log the exact request body as Gson serializes it for the HTTP call.
            val requestJson = GsonBuilder().create().toJson(request)
            Timber.tag(TAG).d("[AiPagination] SEARCH REQUEST BODY: $requestJson")

            val response = api.searchAIPhotos(request)
            val body = response.body()
            Timber.tag(TAG).d("searchPhotos: Response code=${response.code()}, isSuccessful=${response.isSuccessful}")

            // A non-2xx status is only logged here; the branch below decides which state is
            // emitted.
            if (!response.isSuccessful) {
                val errorBody = response.errorBody()?.string()
                Timber.tag(TAG).e("searchPhotos: HTTP ERROR ${response.code()} - Response body: $errorBody")
            }

            Timber.tag(TAG).d("searchPhotos: Body result=${body?.result}, message=${body?.message}, totalCount=${body?.totalCount}, filesCount=${body?.files?.size}")
            Timber.tag(TAG).d("[AiPagination] Initial search response: errorCode=${body?.errorCode}, totalCount=${body?.totalCount}, filesCount=${body?.files?.size}, nextMarker=${body?.nextMarker?.take(50) ?: "null (single page)"}")

            // body.result is only logged, never checked, so a 2xx with a body is treated as
            // success.
            if (response.isSuccessful && body != null) {
                val searchResultFiles = mapResponseFiles(body.files)
                // The preview is the first four results, or fewer when the page is shorter.
                val previewPhotos = searchResultFiles.take(4)

                // Criteria are resolved in this order: the caller's input, then params echoed in
                // the response, then an empty SearchCriteria. For example, a null input with a
                // response carrying labels gives criteria with those labels and sortBy "date". The
                // returned criteria are what loadMoreResults needs along with nextMarker.
                val resolvedCriteria = searchCriteria
                    ?: body.searchParams?.let { params ->
                        SearchCriteria(
                            labels = params.labels,
                            faceRelations = params.faceRelations,
                            faceNames = params.faceNames,
                            dateStart = params.dateStart,
                            dateEnd = params.dateEnd,
                            locationName = params.locationName,
                            locationLat = params.locationLat,
                            locationLon = params.locationLon,
                            locationRadiusKm = params.locationRadiusKm,
                            textSearch = params.textSearch,
                            excludeLabels = params.excludeLabels,
                            deviceId = params.deviceId,
                            mediaType = params.mediaType,
                            sortBy = DEFAULT_SORT_BY,
                            limit = params.limit
                        )
                    } ?: SearchCriteria()

                // The criteria source is computed only for the log and mirrors the resolution
                // order above.
                val criteriaSource = if (searchCriteria != null) "input" else if (body.searchParams != null) "response" else "fallback(empty)"
                Timber.tag(TAG).d("[AiPagination] searchPhotos SUCCESS: files=${searchResultFiles.size}, total=${body.totalCount}, nextMarker=${body.nextMarker?.take(30)}, criteriaSource=$criteriaSource")
                emit(RequestState.Success(
                    PhotoSearchResult(
                        files = searchResultFiles,
                        totalCount = body.totalCount,
                        nextMarker = body.nextMarker,
                        previewFiles = previewPhotos,
                        message = body.message.trim(),
                        searchCriteria = resolvedCriteria
                    )
                ))
            } else {
                // The server's message is preferred. The hard-coded "Search failed" is used only
                // when there is no body at all.
                val errorMsg = body?.message ?: "Search failed"
                val errorBody = response.errorBody()?.string()
                Timber.tag(TAG).e("searchPhotos: FAILED - result=${body?.result}, message=$errorMsg, errorBody=$errorBody")
                emit(RequestState.Error(errorMsg))
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "searchPhotos: EXCEPTION - ${e.message}")
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    /**
     * Load more results using next marker.
     */
    override fun loadMoreResults(
        searchCriteria: SearchCriteria,
        nextMarker: String
    ): Flow<RequestState<PhotoSearchResult>> = flow {
        emit(RequestState.Loading)

        try {
            // The previous page's marker is added to the same criteria, and limit defaults to 30
            // unless the criteria set one.
            val searchParams = searchCriteria.toSearchParams(nextMarker = nextMarker)

            val request = AISearchRequest(
                message = null,
                searchParams = searchParams,
                queryContext = null
            )

            // Log the exact request body as Gson serializes it for the HTTP call.
            val requestJson = GsonBuilder().create().toJson(request)
            Timber.tag(TAG).d("[AiPagination] LOAD MORE REQUEST BODY: $requestJson")

            val response = api.searchAIPhotos(request)
            val body = response.body()

            Timber.tag(TAG).d("[AiPagination] API RESPONSE: httpCode=${response.code()}, isSuccessful=${response.isSuccessful}")
            if (!response.isSuccessful) {
                val errorBody = response.errorBody()?.string()
                Timber.tag(TAG).e("[AiPagination] API HTTP ERROR ${response.code()}: $errorBody")
            }

            // The result carries no searchCriteria, so the caller must keep the criteria from the
            // first search for later pages. The new nextMarker replaces the old one, and null
            // marks the last page.
            if (response.isSuccessful && body != null) {
                val searchResultFiles = mapResponseFiles(body.files)
                Timber.tag(TAG).d("[AiPagination] API SUCCESS: +${searchResultFiles.size} files, serverTotal=${body.totalCount}, nextMarker=${body.nextMarker?.take(50) ?: "null (LAST PAGE)"}")
                emit(RequestState.Success(
                    PhotoSearchResult(
                        files = searchResultFiles,
                        totalCount = body.totalCount,
                        nextMarker = body.nextMarker,
                        previewFiles = searchResultFiles.take(4),  // Use first 4 from loaded page
                        message = body.message.trim()
                    )
                ))
            } else {
                // A failure prefers the body's message, then falls back to the localized load-more
                // error.
                val errorMsg = body?.message ?: context.getString(R.string.ai_error_load_more)
                Timber.tag(TAG).e("[AiPagination] API FAILED: $errorMsg")
                emit(RequestState.Error(errorMsg))
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "[AiPagination] API EXCEPTION: ${e.message}")
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    /**
     * Pick an emoji for the prompt by keyword and return it with the trimmed text.
     * e.g., "Beach photos from summer" -> ("🏖️", "Beach photos from summer")
     */
    internal fun extractEmojiAndText(prompt: String): Pair<String, String> {
        val trimmed = prompt.trim()
        // Conditions are tested top to bottom by case-insensitive substring, and the first match
        // wins. "Family at the beach" gets the beach emoji because beach is checked first, and
        // "Show me cats" matches "cat" before "how" inside "show" is reached. Substring matching
        // also hits inside longer words, such as "mom" in "moment".
        val emoji = when {
            trimmed.contains("beach", ignoreCase = true) -> "🏖️"
            trimmed.contains("vacation", ignoreCase = true) -> "✈️"
            trimmed.contains("family", ignoreCase = true) ||
            trimmed.contains("mom", ignoreCase = true) ||
            trimmed.contains("dad", ignoreCase = true) -> "👨‍👩‍👧"
            trimmed.contains("dog", ignoreCase = true) -> "🐕"
            trimmed.contains("cat", ignoreCase = true) -> "🐱"
            trimmed.contains("food", ignoreCase = true) -> "🍽️"
            trimmed.contains("birthday", ignoreCase = true) ||
            trimmed.contains("party", ignoreCase = true) -> "🎉"
            trimmed.contains("wedding", ignoreCase = true) -> "💒"
            trimmed.contains("sunset", ignoreCase = true) -> "🌅"
            trimmed.contains("mountain", ignoreCase = true) -> "🏔️"
            trimmed.contains("location", ignoreCase = true) ||
            trimmed.contains("place", ignoreCase = true) -> "📍"
            trimmed.contains("help", ignoreCase = true) ||
            trimmed.contains("how", ignoreCase = true) -> "❓"
            trimmed.contains("backup", ignoreCase = true) -> "☁️"
            trimmed.contains("storage", ignoreCase = true) -> "💾"
            else -> "🔍"
        }
        // The returned text is only the trimmed prompt, with nothing removed from it; when nothing
        // matches, the emoji is the magnifier.
        return Pair(emoji, trimmed)
    }

    /**
     * Fixed fallback prompts used only when the welcome body has no samplePrompts list. Their text
     * comes from string resources, so it follows the app locale, and their emojis are given
     * directly rather than chosen by extractEmojiAndText.
     */
    internal fun getDefaultPrompts(): List<SuggestedPrompt> = listOf(
        SuggestedPrompt(context.getString(R.string.ai_suggestion_beach_summer), "🏖️"),
        SuggestedPrompt(context.getString(R.string.ai_suggestion_family_photos), "👨‍👩‍👧"),
        SuggestedPrompt(context.getString(R.string.ai_suggestion_backup_help), "❓"),
        SuggestedPrompt(context.getString(R.string.ai_suggestion_recent_photos), "📷")
    )

    /**
     * Clear AI chat history on the server, then all chat messages from local storage.
     */
    override suspend fun clearChatHistory(): Flow<RequestState<Unit>> = flow {
        // The server clear runs first, then the local clear. The local step always runs, because
        // server failures are caught and only logged.
        emit(RequestState.Loading)

        // First, call the backend API to clear the server-side AI chat history
        try {
            Timber.tag(TAG).d("clearChatHistory: Calling backend API to clear server-side history")
            val response = api.clearAIChatHistory()
            if (response.isSuccessful && response.body()?.result == true) {
                Timber.tag(TAG).d("clearChatHistory: Backend cleared successfully - ${response.body()?.message}")
            } else {
                // Prefers the body's errorCode and otherwise the HTTP status, for the warning log
                // only.
                val errorCode = response.body()?.errorCode ?: response.code()
                Timber.tag(TAG).w("clearChatHistory: Backend clear returned non-success (code: $errorCode), proceeding with local clear")
            }
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "clearChatHistory: Backend API call failed, proceeding with local clear")
            // Continue with local clear even if backend fails
        }

        // Then, clear local chat history
        try {
            Timber.tag(TAG).d("clearChatHistory: Clearing local database")
            // The local delete is the only step whose failure reaches the collector as an Error.
            aiChatMessageDao.clearAllMessages()
            Timber.tag(TAG).d("clearChatHistory: Local chat history cleared successfully")
            // Success is emitted once the local messages are deleted, even if the server clear
            // failed or threw above.
            emit(RequestState.Success(Unit))
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "clearChatHistory: Failed to clear local database")
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    /**
     * Reads the server's photo reprocessing progress. Any failure, whether an HTTP status or a
     * thrown exception, still emits Success with status "not_required" and null counts, so
     * collectors never get an Error from this flow.
     */
    override fun getReprocessingStatus(): Flow<RequestState<ReprocessingResult>> = flow {
        emit(RequestState.Loading)
        try {
            val response = api.getReprocessingStatus()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                Timber.tag(TAG).d("getReprocessingStatus: status=${body.status}, progress=${body.processedCount}/${body.totalPhotos}")
                emit(RequestState.Success(ReprocessingResult(
                    status = body.status,
                    totalPhotos = body.totalPhotos,
                    processedCount = body.processedCount,
                    failedCount = body.failedCount,
                    startedAt = body.startedAt,
                    completedAt = body.completedAt
                )))
            } else {
                // The fallback passes a seventh positional argument, false, which the success path
                // leaves at its default.
                Timber.tag(TAG).w("getReprocessingStatus: Failed with code=${response.code()}")
                // Report a safe default instead of an error
                emit(RequestState.Success(ReprocessingResult("not_required", null, null, null, null, null, false)))
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "getReprocessingStatus: Request failed")
            // Report a safe default instead of an error
            emit(RequestState.Success(ReprocessingResult("not_required", null, null, null, null, null, false)))
        }
    }

    companion object {
        /**
         * A shared log tag; pagination lines also carry an [AiPagination] prefix so they can be
         * filtered together.
         */
        private const val TAG = "AIChat"
        /**
         * The page size used whenever the criteria carry no limit, for the first page and for
         * later ones alike.
         */
        private const val DEFAULT_PAGE_LIMIT = 30
        /**
         * The sort forced onto criteria built from chat or response params, and used in
         * toSearchParams when sortBy is null.
         */
        private const val DEFAULT_SORT_BY = "date"
    }
}
