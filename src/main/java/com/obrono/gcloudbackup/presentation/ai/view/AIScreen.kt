package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.domain.model.ai.PhotoSearchResult
import com.obrono.gcloudbackup.domain.model.ai.SuggestedPrompt
import com.obrono.gcloudbackup.domain.repository.ReprocessingResult
import com.obrono.gcloudbackup.presentation.ai.AIPhotoViewerDataHolder
import com.obrono.gcloudbackup.presentation.ai.AISearchDataHolder
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AIChatUiState
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AIChatViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * The AI tab: the welcome view with people and suggested prompts, then the chat once a message
 * exists. "View all" of a photo answer hands the results to AISearchDataHolder and opens the
 * results screen; a photo opens the viewer through AIPhotoViewerDataHolder.
 */
@Composable
fun AIScreen(
    onNavigateToAISearchResults: () -> Unit,
    onNavigateToAIPhotoViewer: () -> Unit,
    onNavigateToPeople: () -> Unit,
    onNavigateToPersonDetail: (Person) -> Unit,
    shouldRefreshFaces: Boolean = false,
    onFacesRefreshed: () -> Unit = {},
    onClearChatAvailable: ((() -> Unit) -> Unit)? = null,
    onClearChatClick: () -> Unit = {},
    viewModel: AIChatViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    val persons by viewModel.persons.collectAsState()
    val totalFaces by viewModel.totalFaces.collectAsState()
    val reprocessingStatus by viewModel.reprocessingStatus.collectAsState()
    val reprocessingDismissed by viewModel.reprocessingBannerDismissed.collectAsState()
    val photoViewerSnapshot by viewModel.photoViewerSnapshot.collectAsState()

    // Home shows the clear-chat confirmation and calls back into this view model.
    LaunchedEffect(viewModel) {
        onClearChatAvailable?.invoke { viewModel.clearHistory() }
    }

    // Faces changed elsewhere (edit, merge): reload the carousel once, then tell the caller.
    LaunchedEffect(shouldRefreshFaces) {
        if (shouldRefreshFaces) {
            viewModel.refreshPersons()
            onFacesRefreshed()
        }
    }

    // The viewer reads its snapshot from the holder; the view model's copy is cleared so coming
    // back does not open it again.
    LaunchedEffect(photoViewerSnapshot) {
        photoViewerSnapshot?.let { snapshot ->
            AIPhotoViewerDataHolder.setSnapshot(snapshot)
            viewModel.closePhotoViewer()
            onNavigateToAIPhotoViewer()
        }
    }

    AIScreenContent(
        uiState = uiState,
        onSendMessage = { viewModel.sendMessage(it) },
        onClearChat = onClearChatClick,
        onPromptClick = viewModel::onPromptChipClick,
        onBackClick = {},
        onRetry = viewModel::retryLastMessage,
        onViewAllResults = { messageId, searchResult ->
            // The prompt is the user message that asked for these results.
            val messages = uiState.messages
            val index = messages.indexOfFirst { it.id == messageId }
            val prompt = messages.take(if (index >= 0) index else messages.size).lastOrNull { it.isUser }?.content ?: ""
            AISearchDataHolder.setSearchData(
                files = searchResult.files,
                totalCount = searchResult.totalCount,
                nextMarker = searchResult.nextMarker,
                searchMessage = searchResult.message,
                searchQuery = prompt,
                searchCriteria = searchResult.searchCriteria ?: viewModel.getSearchCriteria(),
                chatMessageId = messageId
            )
            onNavigateToAISearchResults()
        },
        onMediaClick = { _, photo, searchResult -> viewModel.openPhotoViewer(photo.id, searchResult) },
        reprocessingStatus = reprocessingStatus,
        reprocessingDismissed = reprocessingDismissed,
        onDismissReprocessing = viewModel::dismissReprocessingBanner,
        persons = persons,
        totalFaces = totalFaces,
        onPersonClick = onNavigateToPersonDetail,
        onViewAllPeopleClick = onNavigateToPeople,
        onRefreshSuggestions = viewModel::refreshSuggestions,
        getThumbnailUrl = viewModel::getThumbnailUrl,
        scrollToBottom = viewModel.scrollToBottom,
        onInputChange = viewModel::updateInput
    )
}

/**
 * Stateless body of the AI tab: a loading indicator on the first load, then the welcome view or the
 * chat, with the message field below.
 */
@Composable
fun AIScreenContent(
    uiState: AIChatUiState,
    onSendMessage: (String) -> Unit,
    onClearChat: () -> Unit,
    onPromptClick: (SuggestedPrompt) -> Unit,
    onBackClick: () -> Unit,
    onRetry: () -> Unit,
    onViewAllResults: (String, PhotoSearchResult) -> Unit,
    onMediaClick: (String, AIMediaFile, PhotoSearchResult) -> Unit,
    reprocessingStatus: ReprocessingResult? = null,
    reprocessingDismissed: Boolean = false,
    onDismissReprocessing: () -> Unit = {},
    persons: List<Person> = emptyList(),
    totalFaces: Int = 0,
    onPersonClick: (Person) -> Unit = {},
    onViewAllPeopleClick: () -> Unit = {},
    onRefreshSuggestions: () -> Unit = {},
    getThumbnailUrl: suspend (Long, Boolean) -> String? = { _, _ -> null },
    scrollToBottom: Flow<Unit> = emptyFlow(),
    onInputChange: (String) -> Unit = {}
) {
    val listState = rememberLazyListState()
    Scaffold(
        bottomBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .imePadding()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                OutlinedTextField(
                    value = uiState.currentInput,
                    onValueChange = onInputChange,
                    placeholder = { Text(text = stringResource(R.string.ai_chat_input_hint)) },
                    shape = RoundedCornerShape(24.dp),
                    maxLines = 4,
                    modifier = Modifier.weight(1f)
                )
                IconButton(
                    onClick = { onSendMessage(uiState.currentInput) },
                    enabled = uiState.currentInput.isNotBlank()
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.Send,
                        contentDescription = stringResource(R.string.ai_chat_send)
                    )
                }
            }
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            if (uiState.isLoading && uiState.welcomeData == null && uiState.messages.isEmpty()) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else {
                val content = AIScreenContentAnimated(
                    uiState = uiState,
                    reprocessingStatus = reprocessingStatus,
                    reprocessingDismissed = reprocessingDismissed,
                    onDismissReprocessing = onDismissReprocessing,
                    persons = persons,
                    totalFaces = totalFaces,
                    onPersonClick = onPersonClick,
                    onViewAllPeopleClick = onViewAllPeopleClick,
                    onClearChatClick = onClearChat,
                    onRetry = onRetry,
                    onViewAllPhotos = onViewAllResults,
                    onPhotoClick = onMediaClick,
                    getThumbnailUrl = getThumbnailUrl,
                    scrollToBottom = scrollToBottom,
                    listState = listState,
                    onPromptChipClick = onPromptClick,
                    onRefreshSuggestions = onRefreshSuggestions
                )
                AnimatedContent(
                    targetState = uiState.messages.isNotEmpty(),
                    transitionSpec = { fadeIn(tween(400)) togetherWith fadeOut(tween(300)) },
                    label = "welcome_to_chat_transition"
                ) { showChat ->
                    content(this, showChat)
                }
            }
        }
    }
}
