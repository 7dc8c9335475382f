/*
 * Shows the account's storage statistics by showing cached values first and then refreshing them
 * from the user-info use case. The init block and loadStatistics both read the cache on the IO
 * dispatcher. loadStatistics then asks the cache manager whether the cached timestamp is stale
 * and, if so, starts a refresh unless one is already running. The refresh builds the totals and
 * eight usage categories, applies only the fields the cache manager reports as changed, and writes
 * the fresh numbers back to the cache. cachedData and isBackgroundRefreshing are shared by these
 * coroutines, while the screen only reads uiState.
 */
package com.obrono.gcloudbackup.presentation.statistics.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.cache.StatisticsCacheManager
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase
import com.obrono.gcloudbackup.presentation.statistics.model.CategoryType
import com.obrono.gcloudbackup.presentation.statistics.model.CategoryType.Companion.toUsageCategory
import com.obrono.gcloudbackup.presentation.statistics.model.StatisticsUiState
import com.obrono.gcloudbackup.presentation.statistics.model.UsageCategory
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber

@HiltViewModel
class StatisticsViewModel @Inject constructor(
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val cacheManager: StatisticsCacheManager
) : ViewModel() {

    /**
     * Starts from a default StatisticsUiState; only this class writes it, and observers get the
     * read-only uiState view.
     */
    private val _uiState = MutableStateFlow(StatisticsUiState())
    val uiState: StateFlow<StatisticsUiState> = _uiState.asStateFlow()

    @Volatile
    private var cachedData: StatisticsCacheManager.CachedStatistics? = null
    /**
     * Checked in loadStatistics and set and cleared inside the refresh coroutine, so a second
     * refresh is skipped while one is in flight.
     */
    private var isBackgroundRefreshing = false

    init {
        // Load cached data immediately in a background thread to avoid blocking main thread
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so the cache read is moved to IO.
            withContext(Dispatchers.IO) {
                loadCachedStatisticsImmediately()
            }
        }
    }

    /**
     * If the cache holds data, it copies the totals and categories into the UI state, sets
     * usingCachedData and clears loading and error. If the cache returns null, the UI state is
     * left as it was. A thrown exception is only logged, and cachedData keeps its previous value
     * because the assignment never happens.
     */
    private suspend fun loadCachedStatisticsImmediately() {
        try {
            cachedData = cacheManager.getCachedStatistics()
            cachedData?.let { cached ->
                _uiState.update { state ->
                    state.copy(
                        totalUsed = cached.totalUsed,
                        totalCapacity = cached.totalCapacity,
                        totalFiles = cached.totalFiles,
                        categories = cached.categories,
                        usingCachedData = true,
                        isLoading = false,
                        error = null
                    )
                }
                // Logs the cache age as now minus lastUpdateTime; a snapshot stored 1500 ms
                // earlier logs "1500ms ago".
                Timber.d("Loaded cached statistics from ${System.currentTimeMillis() - cached.lastUpdateTime}ms ago")
            }
        } catch (e: Exception) {
            Timber.e(e, "Error loading cached statistics")
        }
    }

    fun loadStatistics() {
        viewModelScope.launch {
            // Load cached data first if not already loaded
            if (cachedData == null) {
                // Runs when init has not filled cachedData yet, either because it is still running
                // or because it found nothing.
                withContext(Dispatchers.IO) {
                    loadCachedStatisticsImmediately()
                }
            }

            // Check if we need to refresh
            val needsRefresh = cachedData?.let {
                // The cache manager judges staleness from the stored timestamp. With no cached
                // data, the elvis default of true forces a refresh.
                cacheManager.needsRefresh(it.lastUpdateTime)
            } ?: true

            // Prevents overlapping refreshes when loadStatistics is called repeatedly.
            if (needsRefresh && !isBackgroundRefreshing) {
                refreshStatisticsInBackground()
            }
        }
    }

    private fun refreshStatisticsInBackground() {
        viewModelScope.launch {
            isBackgroundRefreshing = true

            // Only show loading if we don't have cached data
            if (cachedData == null) {
                // With cached numbers on screen, no spinner is shown, so the old values stay
                // visible during the refresh.
                _uiState.update { it.copy(isLoading = true, error = null) }
            }

            // Suspends until the use case returns a RequestState; only Success and Error are
            // handled, and any other state falls through to the flag reset.
            when (val state = getUserInfoUseCase()) {
                is RequestState.Success -> {
                    // Any level of the response may be null, so every value below has a default.
                    val userInfo = state.data.data?.user
                    val filesInfo = userInfo?.filesInfo

                    // A missing capacity becomes 1 rather than 0, while the used space and file
                    // count default to 0.
                    val totalCapacity = userInfo?.totalCapacity ?: 1L
                    val totalUsed = userInfo?.usedSpace ?: 0L
                    val totalFiles = filesInfo?.totalCount ?: 0

                    // Eight categories in a fixed order. DOCUMENTS reads filesSize and filesCount,
                    // and OTHERS is the remainder computed by the two helpers below.
                    val categories = listOf(
                        CategoryType.PHOTOS.toUsageCategory(
                            sizeInBytes = filesInfo?.photosSize ?: 0L,
                            count = filesInfo?.photosCount ?: 0
                        ),
                        CategoryType.VIDEOS.toUsageCategory(
                            sizeInBytes = filesInfo?.videosSize ?: 0L,
                            count = filesInfo?.videosCount ?: 0
                        ),
                        CategoryType.CONTACTS.toUsageCategory(
                            sizeInBytes = filesInfo?.contactsSize ?: 0L,
                            count = filesInfo?.contactsCount ?: 0
                        ),
                        CategoryType.MUSIC.toUsageCategory(
                            sizeInBytes = filesInfo?.musicSize ?: 0L,
                            count = filesInfo?.musicCount ?: 0
                        ),
                        CategoryType.CALL_LOGS.toUsageCategory(
                            sizeInBytes = filesInfo?.callLogSize ?: 0L,
                            count = filesInfo?.callLogCount ?: 0
                        ),
                        CategoryType.MESSAGES.toUsageCategory(
                            sizeInBytes = filesInfo?.messagesSize ?: 0L,
                            count = filesInfo?.messagesCount ?: 0
                        ),
                        CategoryType.DOCUMENTS.toUsageCategory(
                            sizeInBytes = filesInfo?.filesSize ?: 0L,
                            count = filesInfo?.filesCount ?: 0
                        ),
                        CategoryType.OTHERS.toUsageCategory(
                            sizeInBytes = calculateOthersSize(filesInfo),
                            count = calculateOthersCount(filesInfo)
                        )
                    )

                    // Check what actually changed compared to cached data
                    val changedFields = cacheManager.getChangedFields(
                        oldStats = cachedData,
                        newTotalUsed = totalUsed,
                        newTotalCapacity = totalCapacity,
                        newTotalFiles = totalFiles,
                        newCategories = categories
                    )

                    // Update UI only if something changed
                    if (changedFields.isNotEmpty()) {
                        // changedFields maps field names to new values, and its keys are logged
                        // comma-separated.
                        Timber.d("Statistics updated: ${changedFields.keys.joinToString()}")
                        // Only the keys "totalUsed", "totalCapacity", "totalFiles" and
                        // "categories" are applied, and any other key is ignored. Each value is
                        // cast to the type its field needs, so a value of the wrong type throws
                        // here. usingCachedData is cleared once fresh data arrives.
                        _uiState.update { currentState ->
                            var newState = currentState.copy(
                                isLoading = false,
                                error = null,
                                usingCachedData = false
                            )

                            // Only update fields that changed
                            changedFields.forEach { (field, value) ->
                                when (field) {
                                    "totalUsed" -> newState = newState.copy(totalUsed = value as Long)
                                    "totalCapacity" -> newState = newState.copy(totalCapacity = value as Long)
                                    "totalFiles" -> newState = newState.copy(totalFiles = value as Int)
                                    "categories" -> newState = newState.copy(categories = value as List<UsageCategory>)
                                }
                            }
                            // update retries its lambda if the state changed concurrently, so the
                            // whole copy chain is rebuilt from currentState on each attempt.
                            newState
                        }
                    } else {
                        // Nothing changed, just update loading state
                        _uiState.update { it.copy(isLoading = false) }
                    }

                    // Cache the new data for next time (in background)
                    viewModelScope.launch(Dispatchers.IO) {
                        // This inner launch is not awaited, so isBackgroundRefreshing is cleared
                        // before the cache write and the cachedData swap may finish. cachedData is
                        // replaced only after cacheStatistics returns, with a timestamp taken at
                        // that moment, so later staleness checks measure from the write.
                        cacheManager.cacheStatistics(
                            totalUsed = totalUsed,
                            totalCapacity = totalCapacity,
                            totalFiles = totalFiles,
                            categories = categories
                        )

                        // Update local cache reference
                        cachedData = StatisticsCacheManager.CachedStatistics(
                            totalUsed = totalUsed,
                            totalCapacity = totalCapacity,
                            totalFiles = totalFiles,
                            categories = categories,
                            lastUpdateTime = System.currentTimeMillis()
                        )
                    }
                }
                is RequestState.Error -> {
                    // Only show error if we don't have cached data to display
                    if (cachedData == null) {
                        // This branch runs only when nothing is cached. When cached data exists,
                        // the error is only logged and the old numbers stay on screen.
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = state.errorInfo
                            )
                        }
                    }
                    // A null errorInfo logs the message as "null".
                    Timber.e("Failed to refresh statistics: ${state.errorInfo?.message}")
                }
                else -> Unit
            }

            // Reached after Success, Error or any other state, which lets the next loadStatistics
            // start a new refresh.
            isBackgroundRefreshing = false
        }
    }

    /**
     * Reads each size through reflection, calling getter names on the runtime class of filesInfo.
     * A getter that returns something other than a Long counts as 0, while a missing getter makes
     * getMethod throw. The result is the total minus the seven named categories; for a total of
     * 1000 with photos 400, videos 300 and the other five summing to 200, it returns 100. Nothing
     * clamps the result, so it goes negative when the categories add up to more than the total.
     */
    private fun calculateOthersSize(filesInfo: Any?): Long {
        if (filesInfo == null) return 0L

        // invoke returns a boxed value, and the safe cast turns null or any other type into the 0
        // default.
        val totalSize = (filesInfo.javaClass.getMethod("getTotalSize").invoke(filesInfo) as? Long) ?: 0L
        val photosSize = (filesInfo.javaClass.getMethod("getPhotosSize").invoke(filesInfo) as? Long) ?: 0L
        val videosSize = (filesInfo.javaClass.getMethod("getVideosSize").invoke(filesInfo) as? Long) ?: 0L
        val contactsSize = (filesInfo.javaClass.getMethod("getContactsSize").invoke(filesInfo) as? Long) ?: 0L
        val musicSize = (filesInfo.javaClass.getMethod("getMusicSize").invoke(filesInfo) as? Long) ?: 0L
        val callLogSize = (filesInfo.javaClass.getMethod("getCallLogSize").invoke(filesInfo) as? Long) ?: 0L
        val messagesSize = (filesInfo.javaClass.getMethod("getMessagesSize").invoke(filesInfo) as? Long) ?: 0L
        val filesSize = (filesInfo.javaClass.getMethod("getFilesSize").invoke(filesInfo) as? Long) ?: 0L

        return totalSize - (photosSize + videosSize + contactsSize + musicSize +
                callLogSize + messagesSize + filesSize)
    }

    /**
     * Works like calculateOthersSize, but with Int counts. For a total count of 50 with photos 20,
     * videos 10 and the other five summing to 15, it returns 5, and a null filesInfo returns 0.
     */
    private fun calculateOthersCount(filesInfo: Any?): Int {
        if (filesInfo == null) return 0

        // A getter returning a Long or null here fails the Int cast and counts as 0.
        val totalCount = (filesInfo.javaClass.getMethod("getTotalCount").invoke(filesInfo) as? Int) ?: 0
        val photosCount = (filesInfo.javaClass.getMethod("getPhotosCount").invoke(filesInfo) as? Int) ?: 0
        val videosCount = (filesInfo.javaClass.getMethod("getVideosCount").invoke(filesInfo) as? Int) ?: 0
        val contactsCount = (filesInfo.javaClass.getMethod("getContactsCount").invoke(filesInfo) as? Int) ?: 0
        val musicCount = (filesInfo.javaClass.getMethod("getMusicCount").invoke(filesInfo) as? Int) ?: 0
        val callLogCount = (filesInfo.javaClass.getMethod("getCallLogCount").invoke(filesInfo) as? Int) ?: 0
        val messagesCount = (filesInfo.javaClass.getMethod("getMessagesCount").invoke(filesInfo) as? Int) ?: 0
        val filesCount = (filesInfo.javaClass.getMethod("getFilesCount").invoke(filesInfo) as? Int) ?: 0

        return totalCount - (photosCount + videosCount + contactsCount + musicCount +
                callLogCount + messagesCount + filesCount)
    }
}
