package com.obrono.gcloudbackup.presentation.ai.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.model.ai.ChatMessage
import com.obrono.gcloudbackup.domain.model.ai.MessageType
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.domain.model.ai.PhotoSearchResult
import com.obrono.gcloudbackup.domain.model.ai.SearchCriteria
import com.obrono.gcloudbackup.domain.model.ai.SuggestedPrompt
import com.obrono.gcloudbackup.domain.repository.ReprocessingResult
import com.obrono.gcloudbackup.domain.usecase.ai.ClearChatHistoryUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.GetAIContextUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.GetAIWelcomeUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.GetPersonListUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.GetReprocessingStatusUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.LoadChatHistoryUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.SaveChatMessageUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.SearchAIPhotosUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.SendAIChatMessageUseCase
import com.obrono.gcloudbackup.domain.usecase.locale.GetCurrentLanguageUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetThumbnailUrlUseCase
import com.obrono.gcloudbackup.presentation.ai.AISearchDataHolder
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class AIChatViewModel @Inject constructor(
    private val getAIContextUseCase: GetAIContextUseCase,
    private val getAIWelcomeUseCase: GetAIWelcomeUseCase,
    internal val sendAIChatMessageUseCase: SendAIChatMessageUseCase,
    private val searchAIPhotosUseCase: SearchAIPhotosUseCase,
    private val getThumbnailUrlUseCase: GetThumbnailUrlUseCase,
    private val loadChatHistoryUseCase: LoadChatHistoryUseCase,
    private val saveChatMessageUseCase: SaveChatMessageUseCase,
    private val clearChatHistoryUseCase: ClearChatHistoryUseCase,
    private val getPersonListUseCase: GetPersonListUseCase,
    private val getCurrentLanguageUseCase: GetCurrentLanguageUseCase,
    private val getReprocessingStatusUseCase: GetReprocessingStatusUseCase,
    private val networkConnectivityManager: NetworkConnectivityManager,
    @param:ApplicationContext private val appContext: Context
) : ViewModel() {

    /** Job tracking the currently active chat API call. */
    private var activeChatJob: Job? = null

    /** Job tracking the currently active search API call. */
    private var activeSearchJob: Job? = null

    internal val _uiState = MutableStateFlow(AIChatUiState())
    val uiState: StateFlow<AIChatUiState> = _uiState.asStateFlow()

    // Event channel for scroll triggers
    private val _scrollToBottom = Channel<Unit>(Channel.CONFLATED)
    /**
     * The channel is CONFLATED, so several triggers sent before the UI collects merge into a
     * single scroll event, and trySend never suspends.
     */
    val scrollToBottom: Flow<Unit> = _scrollToBottom.receiveAsFlow()

    // Persons for carousel display
    internal val _persons = MutableStateFlow<List<Person>>(emptyList())
    val persons: StateFlow<List<Person>> = _persons.asStateFlow()

    // Reprocessing status for banner display
    private val _reprocessingStatus = MutableStateFlow<ReprocessingResult?>(null)
    val reprocessingStatus: StateFlow<ReprocessingResult?> = _reprocessingStatus.asStateFlow()

    // Banner dismissal is persisted in SharedPreferences
    private val reprocessingPrefs = appContext.getSharedPreferences(
        "ai_reprocessing", Context.MODE_PRIVATE
    )
    /**
     * The initial value comes from prefs. initializeTab and the listener read it again so a change
     * made elsewhere is picked up.
     */
    private val _reprocessingBannerDismissed = MutableStateFlow(
        reprocessingPrefs.getBoolean("banner_dismissed", false)
    )
    val reprocessingBannerDismissed: StateFlow<Boolean> = _reprocessingBannerDismissed.asStateFlow()

    // Re-check interval for non-terminal reprocessing status.
    private var lastReprocessingCheckMs = 0L
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private val reprocessingCheckIntervalMs = 24 * 60 * 60 * 1000L // 24 hours

    // Keep the banner state in sync with changes to the stored preference
    private val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        if (key == "banner_dismissed") {
            _reprocessingBannerDismissed.value = prefs.getBoolean("banner_dismissed", false)
        }
    }

    fun dismissReprocessingBanner() {
        // The flow is set directly because apply() writes asynchronously. The listener then sees
        // the same value again, which changes nothing.
        _reprocessingBannerDismissed.value = true
        reprocessingPrefs.edit().putBoolean("banner_dismissed", true).apply()
    }

    // Total person-face detections
    internal val _totalFaces = MutableStateFlow(0)
    val totalFaces: StateFlow<Int> = _totalFaces.asStateFlow()

    // Photo viewer state
    internal val _photoViewerSnapshot = MutableStateFlow<PhotoViewerSnapshot?>(null)
    val photoViewerSnapshot: StateFlow<PhotoViewerSnapshot?> = _photoViewerSnapshot.asStateFlow()

    // Current language for locale-specific welcome data
    internal val _currentLanguage = MutableStateFlow<String?>(null)

    // Search tracking
    internal var pendingSearchMessageId: String? = null
    internal var pendingSearchCriteria: SearchCriteria? = null
    internal var pendingSearchPrompt: String = ""

    companion object {
        private const val TAG = "AIChat"
        /**
         * Every typing bubble shares this id, so one filter in removeTypingIndicator removes any
         * left behind by a cancelled request as well.
         */
        private const val TYPING_INDICATOR_ID = "typing"
        private const val VIDEO_TYPE = 2
        private const val CAROUSEL_PERSON_LIMIT = 10
    }

    init {
        // Register prefs listener to keep the banner state in sync
        reprocessingPrefs.registerOnSharedPreferenceChangeListener(prefsListener)

        // Observe chat history
        observeChatHistory()

        // Observe language changes
        observeLanguageChanges()

        // Initialize on tab open
        initializeTab()

        // Observe connectivity so the typing indicator can be cleared when the
        // network drops while we are waiting for a backend response.
        observeConnectivity()
    }

    private fun observeConnectivity() {
        viewModelScope.launch {
            networkConnectivityManager.isConnected().collect { isConnected ->
                _uiState.update { it.copy(isConnected = isConnected) }
                // If the user lost network while a response is pending, remove
                // the "Thinking…" bubble so it doesn't spin forever.
                if (!isConnected) {
                    // Only the bubble is removed; activeChatJob keeps running, and a response that
                    // arrives later is still handled.
                    removeTypingIndicator()
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // This pairs with the registration in init. Without it the prefs would keep calling into a
        // cleared ViewModel.
        reprocessingPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener)
    }

    /**
     * Refresh persons list for carousel display.
     */
    fun refreshPersons() {
        Timber.tag(TAG).d("refreshPersons: Refreshing persons list for carousel")
        viewModelScope.launch {
            getPersonListUseCase(limit = CAROUSEL_PERSON_LIMIT).collect(PersonsCollector(this@AIChatViewModel))
        }
    }

    /**
     * Load persons for carousel display on welcome screen (initial load).
     */
    internal fun loadPersons() {
        Timber.tag(TAG).d("loadPersons: Starting to load persons for carousel (limit=$CAROUSEL_PERSON_LIMIT)")
        viewModelScope.launch {
            getPersonListUseCase(limit = CAROUSEL_PERSON_LIMIT).collect(LoadPersonsCollector(this@AIChatViewModel))
        }
    }

    /**
     * Observe chat history and mirror it into the UI state.
     */
    private fun observeChatHistory() {
        viewModelScope.launch {
            // Each emission replaces messages with the stored history; a typing indicator still
            // shown is kept last.
            loadChatHistoryUseCase.observeHistory().collect(ChatHistoryCollector(this@AIChatViewModel))
        }
    }

    /**
     * Observe language changes.
     */
    private fun observeLanguageChanges() {
        viewModelScope.launch {
            getCurrentLanguageUseCase().collect(LanguageCollector(this@AIChatViewModel))
        }
    }

    /**
     * Save a message (fire and forget).
     */
    internal fun saveMessage(message: ChatMessage) {
        // The save runs in viewModelScope rather than the caller's job, so cancelling
        // activeChatJob does not cancel a save that has started. Its result is not checked.
        viewModelScope.launch {
            saveChatMessageUseCase(message)
        }
    }

    /**
     * Clear chat history and reset to welcome state.
     */
    fun clearHistory() {
        // Cancel any in-flight requests so their callbacks don't re-add
        // typing indicators or messages after we clear the UI.
        activeChatJob?.cancel()
        activeSearchJob?.cancel()
        activeChatJob = null
        activeSearchJob = null
        // Clearing these keeps clearPendingSearchResult and getSearchCriteria from handing out the
        // prompt and criteria of a conversation that is gone.
        pendingSearchMessageId = null
        pendingSearchCriteria = null
        pendingSearchPrompt = ""

        viewModelScope.launch {
            try {
                // The reset below runs once this flow completes, whether it ends in Success or
                // Error. Only a thrown exception skips the reset and the welcome reload.
                clearChatHistoryUseCase()
                    .collect(ClearHistoryCollector())

                // Reset to initial state but trigger welcome reload
                _uiState.update {
                    it.copy(
                        messages = emptyList(),
                        isSearching = false,
                        isWelcomeLoaded = true,  // Don't show initial loading during welcome reload
                        pendingSearchResult = null  // Clear stale results so viewer doesn't open
                    )
                }
                // Reload welcome with suggestions
                fetchWelcome()
                Timber.tag(TAG).d("Cleared chat history and reset to welcome state")
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Failed to clear chat history")
            }
        }
    }

    /**
     * Initialize tab - called on every tab open.
     */
    fun initializeTab() {
        viewModelScope.launch {
            // Read banner_dismissed from SharedPreferences
            _reprocessingBannerDismissed.value = reprocessingPrefs.getBoolean("banner_dismissed", false)
            // Check if chat history is empty
            val historyResult = loadChatHistoryUseCase()

            // History is read once here. When any history exists the welcome data is not fetched
            // on tab open, so existing welcomeData is kept.
            val hasHistory =  historyResult.isNotEmpty()

            // Load context and reprocessing status for banner
            launch { fetchContextForTab(this@AIChatViewModel) }
            // Context and reprocessing run as concurrent children of this coroutine. loadPersons
            // starts its own coroutine in viewModelScope.
            launch { fetchReprocessingForTab(this@AIChatViewModel) }

            // Always refresh persons carousel data
            loadPersons()

            if (!hasHistory) {
                // No history - do first load with suggestions
                _uiState.update { it.copy(isLoading = true, errorInfo = null) }
                // isLoading is set before the launch so the loading state shows before the use
                // case emits Loading.
                launch { fetchWelcomeForTab(this@AIChatViewModel) }
            }
        }
    }

    /**
     * Refresh search suggestions.
     * Triggered by the refresh icon button in the header.
     */
    fun refreshSuggestions() {
        viewModelScope.launch {
            // isRefreshingSuggestions is reset only by a Success or Error from fetchWelcome.
            _uiState.update { it.copy(isRefreshingSuggestions = true) }
            fetchWelcome()
        }
    }

    /**
     * Fetch AI context.
     */
    internal suspend fun fetchContext() {
        getAIContextUseCase().collect(FetchContextCollector())
    }

    /**
     * Fetch reprocessing status for the banner.
     *
     * API efficiency:
     *   - Terminal states ("not_required", "completed") are cached via "status_resolved" flag.
     *     Once resolved, the status is not requested again.
     *   - Other states are re-checked at most once every 24 hours since the last check.
     */
    internal suspend fun fetchReprocessingStatus() {
        // Fast exit: if we already have a terminal answer, skip entirely
        if (reprocessingPrefs.getBoolean("status_resolved", false)) {
            // status_resolved is only ever set to true here, so once it is stored every later
            // instance returns early and reprocessingStatus stays null.
            Timber.d("Reprocessing already resolved — skipping API call")
            return
        }

        // Rate-limit re-checks for non-terminal statuses
        val now = System.currentTimeMillis()
        // The 24-hour skip applies only once a status is already held in this instance.
        // lastReprocessingCheckMs starts at 0, so the first call always reaches the server (for
        // example now - 0 is far above 86,400,000). A failed fetch leaves the status null, so the
        // next tab open retries at once.
        if (now - lastReprocessingCheckMs < reprocessingCheckIntervalMs && _reprocessingStatus.value != null) {
            Timber.d("Reprocessing status check skipped — last check ${(now - lastReprocessingCheckMs) / 1000}s ago")
            return
        }

        getReprocessingStatusUseCase().collect { state ->
            when (state) {
                is RequestState.Success -> {
                    _reprocessingStatus.value = state.data
                    // The timestamp moves only on Success, so errors never start the 24-hour wait.
                    lastReprocessingCheckMs = System.currentTimeMillis()
                    Timber.d("Reprocessing status: ${state.data.status}")

                    // Only persist terminal results that came from the server.
                    if (state.data.isFromServer && state.data.status in listOf("completed", "not_required")) {
                        reprocessingPrefs.edit().putBoolean("status_resolved", true).apply()
                        Timber.d("Reprocessing resolved (${state.data.status}) — no more API calls")
                    }
                }
                is RequestState.Error -> {
                    Timber.e("Failed to fetch reprocessing status: ${state.message}")
                }
                else -> {}
            }
        }
    }

    /**
     * Fetch AI Search welcome data.
     * Called on first load and when refresh is tapped.
     */
    internal suspend fun fetchWelcome() {
        // The language is read once per call and may still be null if the language flow has not
        // emitted yet. Null is passed through unchanged.
        val language = _currentLanguage.value
        Timber.tag(TAG).d("fetchWelcome: Fetching with language=$language")
        getAIWelcomeUseCase(language).collect { state ->
            when (state) {
                is RequestState.Loading -> {
                    _uiState.update { it.copy(isLoading = true) }
                }
                is RequestState.Success -> {
                    val welcomeData = state.data
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            welcomeData = welcomeData,
                            errorInfo = null,
                            isWelcomeLoaded = true,
                            isRefreshingSuggestions = false
                        )
                    }
                }
                is RequestState.Error -> {
                    // welcomeData is left as it was, so an error after an earlier success keeps
                    // the old suggestions alongside errorInfo.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorInfo = state.errorInfo,
                            isRefreshingSuggestions = false
                        )
                    }
                }
                is RequestState.Idle -> {
                    // Initial state
                }
            }
        }
    }

    /**
     * Update the current input text
     */
    fun updateInput(text: String) {
        _uiState.update { it.copy(currentInput = text) }
    }

    /** Send a text message — cancels any in-flight chat or search request. */
    fun sendMessage(message: String = _uiState.value.currentInput) {
        // Surrounding whitespace is trimmed before the blank check and before sending, so "  hi "
        // is sent as "hi".
        val content = message.trim()

        // Ignore blank input
        if (content.isBlank()) return

        Timber.tag(TAG).d("sendMessage: User sent message='$content'")

        // Cancel any in-flight chat/search request before starting a new one
        activeChatJob?.cancel()
        activeSearchJob?.cancel()

        // Regular chat message
        activeChatJob = viewModelScope.launch {
            sendMessageCoroutine(content)
        }
    }

    internal fun executePhotoSearch(criteria: SearchCriteria?) {
        Timber.tag(TAG).d("executePhotoSearch: Starting search (2-step flow, no prompt)")
        Timber.tag(TAG).d("executePhotoSearch: Criteria labels=${criteria?.labels}, faceNames=${criteria?.faceNames}")
        // This job is launched in viewModelScope, not as a child of activeChatJob, so cancelling
        // the chat job alone does not stop a search. sendMessage and clearHistory cancel both jobs
        // for that reason.
        activeSearchJob = viewModelScope.launch {
            searchAIPhotosUseCase(criteria).collect(PhotoSearchCollector(this@AIChatViewModel))
        }
    }

    /**
     * Handle prompt chip click — sends suggested prompt directly to AI chat.
     */
    fun onPromptChipClick(prompt: SuggestedPrompt) {
        sendMessage(prompt.text)
    }

    /**
     * Retry the last user message.
     */
    fun retryLastMessage() {
        val lastUserMessage = _uiState.value.messages.lastOrNull { it.isUser }
        if (lastUserMessage != null) {
            // Drop everything after the last user message
            _uiState.update { it.copy(
                messages = it.messages.let { msgs ->
                    val lastUserIndex = msgs.indexOfLast { m -> m.isUser }
                    // Only the UI list is cut; stored history is untouched. For example [user1,
                    // ai1, user2, error] becomes [user1, ai1, user2].
                    if (lastUserIndex >= 0) msgs.take(lastUserIndex + 1) else emptyList()
                }
            ) }
            // Re-send the last user message
            sendMessage(lastUserMessage.content)
        }
    }

    /**
     * Clear pending search result after handling it
     * Keeps actual results available in AISearchDataHolder for grid display
     */
    fun clearPendingSearchResult() {
        // Store results in data holder so grid can display them
        _uiState.value.pendingSearchResult?.let { result ->
            AISearchDataHolder.setSearchData(
                files = result.files,
                totalCount = result.totalCount,
                nextMarker = result.nextMarker,
                searchMessage = result.message,
                searchQuery = pendingSearchPrompt,
                searchCriteria = result.searchCriteria ?: pendingSearchCriteria
            )
        }

        // The data holder must be filled before this reset, because the result is read from
        // pendingSearchResult and is gone afterwards. Criteria from the result take precedence
        // over pendingSearchCriteria.
        _uiState.update { it.copy(pendingSearchResult = null) }
    }

    /**
     * Clear error state
     */
    fun clearError() {
        _uiState.update { it.copy(errorInfo = null) }
    }

    /** Get current search result files for viewer navigation */
    fun getSearchResultFiles(): List<AIMediaFile> {
        // This reads pendingSearchResult, so it returns an empty list once
        // clearPendingSearchResult or clearHistory has run.
        return _uiState.value.pendingSearchResult?.files ?: emptyList()
    }

    /** Get next marker for pagination */
    fun getNextMarker(): String? {
        return _uiState.value.pendingSearchResult?.nextMarker
    }

    /** Get search criteria for filter restoration */
    fun getSearchCriteria(): SearchCriteria? {
        // This returns the criteria from the chat response, not the search result's own criteria.
        // clearHistory resets it to null.
        return pendingSearchCriteria
    }

    /** Get thumbnail URL for a file */
    suspend fun getThumbnailUrl(fileId: Long, isVideo: Boolean): String? {
        return getThumbnailUrlUseCase(fileId, isVideo)
    }

    /**
     * Add AI message to chat and save it
     * @param persist Whether to save the message (default: true, false for transient messages)
     * @return The ID of the added message (for tracking/updating)
     */
    internal fun addAIMessage(content: String, type: MessageType, persist: Boolean = true): String {
        removeTypingIndicator()
        val message = ChatMessage(
            id = UUID.randomUUID().toString(),
            content = content,
            isUser = false,
            timestamp = System.currentTimeMillis(),
            type = type
        )
        // Adding any AI message clears isSearching.
        _uiState.update { it.copy(messages = it.messages + message, isSearching = false) }
        triggerScrollToBottom()
        // Only persist when requested
        if (persist) {
            saveMessage(message)
        }
        return message.id
    }

    /**
     * Add error message to chat
     */
    internal fun addErrorMessage(errorMessage: String) {
        val message = ChatMessage(
            id = UUID.randomUUID().toString(),
            content = errorMessage,
            isUser = false,
            timestamp = System.currentTimeMillis(),
            type = MessageType.ERROR
        )
        // Error messages are never persisted and do not change isSearching.
        _uiState.update { it.copy(messages = it.messages + message) }
        triggerScrollToBottom()
    }

    /**
     * Trigger scroll to bottom event
     */
    internal fun triggerScrollToBottom() {
        _scrollToBottom.trySend(Unit)
    }

    /**
     * Remove typing indicator from messages
     */
    internal fun removeTypingIndicator() {
        _uiState.update { state ->
            state.copy(messages = state.messages.filter { it.id != TYPING_INDICATOR_ID })
        }
    }

    /**
     * Open photo viewer with pre-computed search result (instant).
     */
    fun openPhotoViewer(photoId: Long, searchResult: PhotoSearchResult) {
        Timber.tag(TAG).d("Opening photo viewer for photo: $photoId from search result")

        viewModelScope.launch {
            openPhotoViewerCoroutine(searchResult, photoId)
        }
    }

    /**
     * Close photo viewer
     */
    fun closePhotoViewer() {
        Timber.tag(TAG).d("Closing photo viewer")
        _photoViewerSnapshot.value = null
    }

    /**
     * Convert an AI media file to a photo model (metadata only).
     */
    internal fun AIMediaFile.toPhotoModel(): PhotoModel {
        // Only type equal to VIDEO_TYPE (2) marks a video. Every other type value maps to a
        // non-video model.
        return PhotoModel(id, modificationDate, isFavorite, 0, type == VIDEO_TYPE)
    }
}
