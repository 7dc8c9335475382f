/*
 * Lays out the body of the AI chat screen from the current UI state: a skeleton loader during the
 * first load, nothing when there is neither welcome data nor messages, and otherwise an animated
 * switch between a welcome view and the chat list. The welcome view stacks a reprocessing banner,
 * a people section and suggested prompts, and these draw only while welcome data is non-null. The
 * chat messages section is composed in both states of the animation. Every callback and flow is
 * passed straight to a child section, and the only value this function remembers itself is a
 * coroutine scope for the chat list.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.domain.model.ai.PhotoSearchResult
import com.obrono.gcloudbackup.domain.model.ai.SuggestedPrompt
import com.obrono.gcloudbackup.domain.repository.ReprocessingResult
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AIChatUiState

import kotlinx.coroutines.flow.Flow

/**
 * Being private at file level, it can be called only from within this file. The scroll position
 * lives in the caller-supplied listState, and scrollToBottom is handed on unchanged to the chat
 * section.
 */
@Composable
private fun AIScreenContentBody(
    paddingValues: PaddingValues,
    uiState: AIChatUiState,
    reprocessingStatus: ReprocessingResult,
    reprocessingDismissed: Boolean,
    onDismissReprocessing: () -> Unit,
    persons: List<Person>,
    totalFaces: Int,
    onPersonClick: (Person) -> Unit,
    onViewAllPeopleClick: () -> Unit,
    onClearChatClick: () -> Unit,
    onRetry: () -> Unit,
    onViewAllPhotos: (String, PhotoSearchResult) -> Unit,
    onPhotoClick: (String, AIMediaFile, PhotoSearchResult) -> Unit,
    getThumbnailUrl: suspend (Long, Boolean) -> String,
    scrollToBottom: Flow<Unit>,
    listState: LazyListState,
    onPromptChipClick: (SuggestedPrompt) -> Unit,
    onRefreshSuggestions: () -> Unit
) {
    // Only the bottom inset of paddingValues is applied, and top is set to zero, so content starts
    // at the very top of the Box. The background comes after the padding, so the padded bottom
    // strip is not coloured by this modifier.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 0.dp, bottom = paddingValues.calculateBottomPadding())
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart
    ) {
        // Branches are checked in order. The skeleton needs loading with nothing to show, so
        // loading with one message and null welcome data skips both early branches and keeps the
        // chat on screen instead of flashing the skeleton.
        when {
            // Show skeleton loader only on initial load (no welcome data and no messages)
            uiState.isLoading && uiState.welcomeData == null && uiState.messages.isEmpty() -> {
                WelcomeSkeletonLoader()
            }

            // No welcome data and no messages - show nothing
            uiState.welcomeData == null && uiState.messages.isEmpty() -> {
                // Empty state - nothing to show
            }

            // Welcome screen or chat - animate between them
            else -> {
                // The target is a boolean, so the transition runs only when the message list goes
                // between empty and non-empty; going from one message to two keeps the target true
                // and animates nothing. The incoming content fades in over 800 ms, sliding from a
                // quarter of its height above (a 400 px column starts at -100). The outgoing
                // content fades over 700 ms while sliding a quarter down. This branch is also
                // reached with null welcome data when messages exist, and then the banner is
                // skipped.
                val hasMessages = uiState.messages.isNotEmpty()

                // Animated transition between welcome screen and chat
                AnimatedContent(
                    targetState = hasMessages,
                    transitionSpec = {
                        (fadeIn(
                            animationSpec = tween(800)
                        ) + slideInVertically(
                            animationSpec = tween(800)
                        ) { -it / 4 }).togetherWith(
                            fadeOut(
                                animationSpec = tween(700)
                            ) + slideOutVertically(
                                animationSpec = tween(700)
                            ) { it / 4 }
                        )
                    },
                    label = "welcome_to_chat_transition",
                ) { showChat ->
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Reprocessing banner at top (only when welcome data exists)
                        uiState.welcomeData?.let { welcomeData ->
                            ReprocessingBanner(
                                reprocessingStatus = reprocessingStatus,
                                isDismissed = reprocessingDismissed,
                                onDismiss = onDismissReprocessing,
                            )

                            // Show content when no chat messages exist
                            if (!showChat) {
                                // People Section
                                PeopleSection(
                                    persons = persons,
                                    totalFaces = totalFaces,
                                    faceIndexingStatus = welcomeData.faceIndexingStatus,
                                    onPersonClick = onPersonClick,
                                    onViewAllPeopleClick = onViewAllPeopleClick,
                                )

                                // The people section takes its face indexing status from
                                // welcomeData. That is why it sits inside the let block and
                                // vanishes when welcome data is null.
                                YallaSpacer(8.dp)

                                // Suggested Prompts (merged section)
                                SuggestedPromptsSection(
                                    suggestions = uiState.suggestedPrompts,
                                    onPromptClick = onPromptChipClick,
                                    onRefreshClick = onRefreshSuggestions,
                                    isRefreshing = uiState.isRefreshingSuggestions,
                                )

                                // ChatMessagesSection below sits outside the showChat check, so it
                                // is composed in both animation states. It reads uiState directly
                                // rather than showChat, so the outgoing welcome copy already holds
                                // the new message list while it fades out. The streaming message
                                // is passed only when the state is Success and is null otherwise.
                                YallaSpacer(24.dp)
                            }
                        }

                        // Chat messages (appears after transition)
                        ChatMessagesSection(
                            chatMessages = uiState.messages,
                            streamingMessage = (uiState.currentState as? SearchState.Success)?.streamingMessage,
                            currentState = uiState.currentState,
                            onClearChatClick = onClearChatClick,
                            onRetry = onRetry,
                            onRefreshSuggestions = onRefreshSuggestions,
                            isRefreshingSuggestions = uiState.isRefreshingSuggestions,
                            onViewAllPhotos = onViewAllPhotos,
                            onPhotoClick = onPhotoClick,
                            getThumbnailUrl = getThumbnailUrl,
                            scrollToBottom = scrollToBottom,
                            coroutineScope = rememberCoroutineScope(),
                            listState = listState
                        )
                    }
                }
            }
        }
    }
}
