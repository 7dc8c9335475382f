package com.obrono.gcloudbackup.presentation.ai.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.model.ai.ChatMessage
import com.obrono.gcloudbackup.domain.model.ai.MessageType
import com.obrono.gcloudbackup.domain.model.ai.PhotoSearchResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * LazyColumn container for chat messages.
 *
 * Displays messages in a scrollable list with auto-scroll support.
 * Each message type is rendered by its corresponding component.
 *
 * @param messages List of chat messages to display
 * @param onRetry Callback when retry button is clicked on error message
 * @param onViewAllPhotos Callback when "View All" is clicked on photo search results
 * @param onPhotoClick Callback when a photo in search results is clicked
 * @param getThumbnailUrl Callback to get thumbnail URL for a file ID
 * @param scrollToBottom Flow that emits when should scroll to bottom
 * @param modifier Modifier for the list
 * @param listState LazyListState for scroll control
 */
@Composable
fun ChatMessageList(
    messages: List<ChatMessage>,
    onRetry: () -> Unit,
    onViewAllPhotos: (messageId: String, searchResult: PhotoSearchResult) -> Unit,
    onPhotoClick: (messageId: String, photo: AIMediaFile, searchResult: PhotoSearchResult) -> Unit,
    getThumbnailUrl: (suspend (fileId: Long, hasAccess: Boolean) -> String?)? = null,
    scrollToBottom: Flow<Unit> = emptyFlow(),
    modifier: Modifier = Modifier,
    listState: LazyListState = rememberLazyListState()
) {
    // Track current messages to avoid stale lambda capture
    val currentMessagesState = rememberUpdatedState(messages)

    // Auto-scroll when requested (collect inside LaunchedEffect for proper lifecycle)
    LaunchedEffect(Unit) {
        // The collection starts once per entry into composition. It reads the list through the
        // updated-state holder, so each emission sees the latest messages rather than the list
        // from the first composition.
        scrollToBottom.collect {
            val itemCount = currentMessagesState.value.size
            // An empty list has no last index, so the scroll is skipped. With 5 messages it
            // scrolls to index 4.
            if (itemCount > 0) {
                listState.animateScrollToItem(itemCount - 1)
            }
        }
    }

    LazyColumn(
        modifier = modifier,
        state = listState,
        contentPadding = PaddingValues(
            horizontal = 16.dp,
            vertical = 8.dp
        ),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Keys must be unique per message; Compose rejects duplicate keys in a lazy list. Stable
        // ids keep each item's state and the scroll position attached to the right message when
        // items are inserted or removed.
        items(
            items = messages,
            key = { it.id }
        ) { message ->
            ChatMessageItem(
                message = message,
                onRetry = onRetry,
                onViewAllPhotos = onViewAllPhotos,
                onPhotoClick = onPhotoClick,
                getThumbnailUrl = getThumbnailUrl
            )
        }
    }
}

/**
 * Renders a single chat message based on its type.
 *
 * @param message The message to render
 * @param onRetry Callback when retry is clicked on error message
 * @param onViewAllPhotos Callback when "View All" is clicked
 * @param onPhotoClick Callback when photo is clicked
 * @param getThumbnailUrl Callback to get thumbnail URL for a file ID
 * @param modifier Modifier for the message
 */
@Composable
private fun ChatMessageItem(
    message: ChatMessage,
    onRetry: () -> Unit,
    onViewAllPhotos: (messageId: String, searchResult: PhotoSearchResult) -> Unit,
    onPhotoClick: (messageId: String, photo: AIMediaFile, searchResult: PhotoSearchResult) -> Unit,
    getThumbnailUrl: (suspend (fileId: Long, hasAccess: Boolean) -> String?)? = null,
    modifier: Modifier = Modifier
) {
    // Branch order matters: isUser is checked first, so a user message always renders as a plain
    // bubble whatever its type. A PHOTO_SEARCH message with a null searchResult, or a HELP message
    // with null helpLinks, falls through to the plain AI bubble.
    when {
        // User message - right aligned
        message.isUser -> {
            UserMessageBubble(
                content = message.content,
                timestamp = message.timestamp,
                modifier = modifier
            )
        }

        // Loading indicator
        message.type == MessageType.LOADING -> {
            // Start arrangement keeps the typing indicator on the AI side of the conversation.
            Row(
                modifier = modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                TypingIndicator()
            }
        }

        // Error message with retry
        message.type == MessageType.ERROR -> {
            ErrorMessageBubble(
                errorText = message.content,
                onRetry = onRetry,
                modifier = modifier
            )
        }

        // Photo search results
        message.type == MessageType.PHOTO_SEARCH && message.searchResult != null -> {
            // Non-null here because the branch condition already checked searchResult.
            val result = message.searchResult

            // Handle empty results specially - check totalCount for accurate detection
            if (result.totalCount == 0 || result.files.isEmpty()) {
                AIMessageBubble(
                    content = stringResource(R.string.ai_search_no_results),
                    timestamp = message.timestamp,
                    modifier = modifier
                )
            } else {
                // Both callbacks close over message.id, so the caller knows which message the
                // photos came from.
                PhotoSearchMessage(
                    searchResult = result,
                    timestamp = message.timestamp,
                    onViewAllClick = { searchResult ->
                        onViewAllPhotos(message.id, searchResult)
                    },
                    onPhotoClick = { file, searchResult ->
                        onPhotoClick(message.id, file, searchResult)
                    },
                    getThumbnailUrl = getThumbnailUrl,
                    modifier = modifier
                )
            }
        }

        // Help result with links
        message.type == MessageType.HELP && message.helpLinks != null -> {
            AIMessageBubble(
                content = message.content,
                timestamp = message.timestamp,
                modifier = modifier
            ) {
                HelpLinksSection(links = message.helpLinks)
            }
        }

        // Regular AI message
        else -> {
            AIMessageBubble(
                content = message.content,
                timestamp = message.timestamp,
                modifier = modifier
            )
        }
    }
}
