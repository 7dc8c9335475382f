/*
 * Renders one of two states of the AI screen inside an animated content transition, choosing by
 * the Boolean target state it is invoked with. The class is itself a composable function type
 * taking an AnimatedContentScope and that Boolean, so an instance can be handed to an animation as
 * its content. Every input is a constructor property read during composition. User actions are
 * forwarded through the callback properties.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.domain.model.ai.PhotoSearchResult
import com.obrono.gcloudbackup.domain.model.ai.SuggestedPrompt
import com.obrono.gcloudbackup.domain.repository.ReprocessingResult
import com.obrono.gcloudbackup.presentation.ai.chat.components.DynamicFacesRow
import com.obrono.gcloudbackup.presentation.ai.components.ChatMessageList
import com.obrono.gcloudbackup.presentation.ai.components.WelcomeSection
import com.obrono.gcloudbackup.presentation.ai.view.components.ReprocessingBanner
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AIChatUiState

import kotlinx.coroutines.flow.Flow

/**
 * Animated content of the AI screen: the chat view when [invoke] gets true,
 * otherwise the welcome view if welcome data is available.
 */
internal class AIScreenContentAnimated(
    val uiState: AIChatUiState,
    val reprocessingStatus: ReprocessingResult?,
    val reprocessingDismissed: Boolean,
    val onDismissReprocessing: () -> Unit,
    val persons: List<Person>,
    val totalFaces: Int,
    val onPersonClick: (Person) -> Unit,
    val onViewAllPeopleClick: () -> Unit,
    val onClearChatClick: () -> Unit,
    val onRetry: () -> Unit,
    val onViewAllPhotos: (
        query: String,
        searchResult: PhotoSearchResult
    ) -> Unit,
    val onPhotoClick: (
        query: String,
        photo: AIMediaFile,
        searchResult: PhotoSearchResult
    ) -> Unit,
    val getThumbnailUrl: suspend (mediaId: Long, exact: Boolean) -> String
        ?,
    val scrollToBottom: Flow<Unit>,
    val listState: LazyListState,
    val onPromptChipClick: (SuggestedPrompt) -> Unit,
    val onRefreshSuggestions: () -> Unit
) : @Composable (AnimatedContentScope, Boolean) -> Unit {


    /**
     * Only targetState decides what is drawn; the scope parameter is not read in the body.
     */
    @Composable
    override operator fun invoke(
        AnimatedContent: AnimatedContentScope,
        targetState: Boolean
    ) {
            // When targetState is false and welcomeData is null, no branch matches and nothing is
            // emitted, so the animated area stays empty.
            if (targetState) {
                Column(modifier = Modifier.fillMaxSize()) {
                    // The banner is the first child in both branches, with the same status,
                    // dismissal flag and callback, so it sits at the top of either view.
                    ReprocessingBanner(status = reprocessingStatus, isDismissed = reprocessingDismissed, onDismiss = onDismissReprocessing)
                    // An empty persons list skips the faces row entirely rather than drawing an
                    // empty row.
                    if (!persons.isEmpty()) {
                        // totalFaces is passed as maxFaces, so the row's limit comes from the
                        // caller's count rather than from the size of persons.
                        DynamicFacesRow(
                            faces = persons,
                            maxFaces = totalFaces,
                            onFaceClick = onPersonClick,
                            onOverflowClick = onViewAllPeopleClick,
                            onClearChatClick = onClearChatClick,
                            modifier = Modifier.padding(
                                start = 0.dp,
                                top = 8.dp,
                                end = 0.dp,
                                bottom = 4.dp
                            )
                        )
                    }
                    // weight(1f) gives the list whatever height is left in the full-size Column
                    // after the banner and faces row. listState and scrollToBottom come from the
                    // caller, so the scroll position and scroll requests are held outside this
                    // view.
                    ChatMessageList(
                        messages = uiState.messages,
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        listState = listState,
                        onPhotoClick = onPhotoClick,
                        onRetry = onRetry,
                        onViewAllPhotos = onViewAllPhotos,
                        getThumbnailUrl = getThumbnailUrl,
                        scrollToBottom = scrollToBottom
                    )
                }
            } else if (uiState.welcomeData != null) {
                Column(modifier = Modifier.fillMaxSize()) {
                    ReprocessingBanner(status = reprocessingStatus, isDismissed = reprocessingDismissed, onDismiss = onDismissReprocessing)
                    // isLoading is always false in this branch, which is reached only with
                    // non-null welcomeData; the refresh spinner state still comes from
                    // uiState.isRefreshingSuggestions.
                    WelcomeSection(welcomeData = uiState.welcomeData, persons = persons, isLoading = false, isRefreshing = uiState.isRefreshingSuggestions, onPromptClick = onPromptChipClick, onPersonClick = onPersonClick, onViewAllPeopleClick = onViewAllPeopleClick, onRefreshSuggestions = onRefreshSuggestions, modifier = Modifier.fillMaxSize().weight(1f))
                }
            }
        }
}
