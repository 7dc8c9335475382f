package com.obrono.gcloudbackup.presentation.notifications.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.notification.GetNotificationsUseCase
import com.obrono.gcloudbackup.domain.usecase.notification.UpdateNotificationFlagUseCase
import com.obrono.gcloudbackup.presentation.notifications.model.NotificationUiState
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the Notifications screen.
 *
 * Loads notifications page by page and manages the UI state.
 */
class NotificationViewModel @Inject constructor(
    private val getNotificationsUseCase: GetNotificationsUseCase,
    private val updateNotificationFlagUseCase: UpdateNotificationFlagUseCase
) : ViewModel() {

    private val _uiState = MutableStateFlow(NotificationUiState())
    val uiState: StateFlow<NotificationUiState> = _uiState.asStateFlow()

    // Pagination state
    private var currentMarker: String? = null
    private var isFirstPage = true
    private var isLoading = false
    private var noMoreData = false
    private val pageSize = 50
    private var loadJob: Job? = null

    /**
     * Initializes the ViewModel with data if it hasn't been loaded yet.
     */
    fun initIfNeeded() {
        // An empty list with no marker means no page has loaded yet. It also matches an empty
        // first page, so that case reloads each time this is called.
        if (_uiState.value.notifications.isEmpty() && currentMarker == null) {
            resetAndLoadNotifications()
        }
    }

    /**
     * Resets the pagination state and reloads all notifications from the beginning.
     * Used to refresh the entire notification list.
     */
    fun resetAndLoadNotifications(isUserRefresh: Boolean = false) {
        currentMarker = null
        isFirstPage = true
        // Clearing the flag lets a refresh pass the guard in loadNotifications even while an
        // earlier page load is still collecting; that earlier load is cancelled first.
        loadJob?.cancel()
        isLoading = false
        noMoreData = false
        _uiState.update { 
            if (isUserRefresh) {
                // For pull-to-refresh, show the refresh indicator without full screen loading
                it.copy(
                    isLoading = false,
                    isRefreshing = true, 
                    errorInfo = null
                )
            } else {
                // For initial load or retry, show full screen loading
                it.copy(
                    isLoading = true,
                    isRefreshing = false,
                    errorInfo = null
                )
            }
        }
        loadNotifications(isRefresh = true)
    }

    /**
     * Loads notifications for the current page.
     *
     * @param isRefresh Whether this call is for a fresh load (first page).
     *                  Whether the list is replaced or appended to depends on the pagination state.
     */
    fun loadNotifications(isRefresh: Boolean = false) {
        // Prevent multiple simultaneous loads or loading when no more data is available
        if (isLoading || noMoreData) return
        // Past the first page with no marker means there are no more pages
        if (!isFirstPage && currentMarker == null) {
            // Reached when a completed page returned no marker but the list is still empty,
            // because the Success branch sets noMoreData only when there are notifications.
            noMoreData = true
            return
        }

        loadJob = viewModelScope.launch {
            // The flag is set inside the coroutine, and it is cleared again only on Success or
            // Error. Any call made while it is set returns early.
            isLoading = true
            getNotificationsUseCase(pageSize = pageSize, marker = currentMarker)
                .collect { requestState ->
                    when (requestState) {
                        is RequestState.Idle -> { /* No action */ }
                        is RequestState.Loading -> {
                            // A full-screen loader shows only when nothing is displayed yet and no
                            // pull-to-refresh indicator is showing.
                            _uiState.update { currentState ->
                                currentState.copy(
                                    isLoading = currentState.notifications.isEmpty() && !currentState.isRefreshing,
                                    errorInfo = null,
                                )
                            }
                        }

                        is RequestState.Success -> {
                            val result = requestState.data
                            // The first page replaces the list, so a refresh drops old items.
                            // Later pages append, so two full pages give 50 + 50 = 100 items.
                            _uiState.update { currentState ->
                                currentState.copy(
                                    isLoading = false,
                                    isRefreshing = false,
                                    notifications = if (isFirstPage) result.notifications else currentState.notifications + result.notifications,
                                    errorInfo = null
                                )
                            }
                            currentMarker = result.marker // Update marker for next page

                            // Set noMoreData if marker is null and there are notifications
                            if (currentMarker == null && _uiState.value.notifications.isNotEmpty()) {
                                noMoreData = true
                            }
                            if (isFirstPage) {
                                // Update notification flag after successful load
                                result.notifications.firstOrNull()?.let { mostRecentNotification ->
                                    updateNotificationFlagUseCase(mostRecentNotification.id.toInt())
                                }
                                // Cleared only after a successful page, so a failed first load
                                // keeps the replace behaviour when it is retried.
                                isFirstPage = false
                            }
                            isLoading = false
                        }

                        is RequestState.Error -> {
                            // Set isLoading to false to allow retry
                            _uiState.update { currentState ->
                                currentState.copy(
                                    isLoading = false,
                                    isRefreshing = false,
                                    errorInfo = requestState.errorInfo
                                )
                            }
                            // currentMarker and isFirstPage are left unchanged on error, so the
                            // next call asks for the same page again.
                            isLoading = false
                        }
                    }
                }
        }
    }
}
