/*
 * Holds one immutable snapshot of an AI chat screen, covering the welcome content, messages, typed
 * input, progress flags, error, pending photo search result and connectivity.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.ChatMessage
import com.obrono.gcloudbackup.domain.model.ai.PhotoSearchResult
import com.obrono.gcloudbackup.domain.model.ai.WelcomeData
import com.obrono.gcloudbackup.util.ErrorInfo

/**
 * Defaults give the starting state: loading, welcome shown and connected, with no messages, input
 * or error.
 */
data class AIChatUiState(
    val isLoading: Boolean = true,
    val welcomeData: WelcomeData? = null,
    val messages: List<ChatMessage> = emptyList(),
    val currentInput: String = "",
    val isSending: Boolean = false,
    val errorInfo: ErrorInfo? = null,
    val isLoadingMore: Boolean = false,
    val showWelcome: Boolean = true,
    val pendingSearchResult: PhotoSearchResult? = null,
    val isRefreshingSuggestions: Boolean = false,
    val isSearching: Boolean = false,
    val isWelcomeLoaded: Boolean = false,
    val isConnected: Boolean = true
)
