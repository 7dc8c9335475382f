/*
 * Ready-made composable lambdas that draw the AI chat screen in fixed states, plus a back-arrow
 * icon. Each lambda under AIScreenKt builds an AIChatUiState and hands it to AIScreenContent, so
 * what appears on screen depends only on that state object. Two of these lambdas differ only in
 * their welcome data, and the third shows loading. No state is shared between lambdas; each builds
 * its own values every time it is invoked.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.model.ai.PhotoStats
import com.obrono.gcloudbackup.domain.model.ai.SuggestedPrompt
import com.obrono.gcloudbackup.domain.model.ai.WelcomeData
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AIChatUiState

// Sample content used by the screen previews; every callback is a no-op.
object ComposableSingletons {
    /**
     * Groups the three AIScreenContent variants, each pairing isLoading = false with a welcome
     * screen or setting isLoading = true.
     */
    object AIScreenKt {
        /**
         * Fullest welcome case: three suggested prompts, three capability strings and stats of
         * 12458 photos, 342 videos and 15 named faces, with showWelcome = true so the welcome area
         * is drawn.
         */
        internal val lambda_1: @Composable () -> Unit = {
            val mockWelcomeData = WelcomeData(
                userName = "John",
                greeting = "I can help you find photos, get backup tips, and more!",
                stats = PhotoStats(totalPhotos = 12458, totalVideos = 342, namedFaces = 15),
                suggestedPrompts = listOf(
                    SuggestedPrompt("Beach photos from summer", "\uD83C\uDFD6\uFE0F"),
                    SuggestedPrompt("Photos with family", "\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67"),
                    SuggestedPrompt("How do I backup?", "❓")
                ),
                capabilities = listOf("photo_search", "help", "conversation")
            )

            AIScreenContent(
                uiState = AIChatUiState(
                    isLoading = false,
                    welcomeData = mockWelcomeData,
                    showWelcome = true
                ),
                onSendMessage = {},
                onClearChat = {},
                onPromptClick = {},
                onBackClick = {},
                onRetry = {},
                onViewAllResults = { _, _ -> },
                onMediaClick = { _, _, _ -> }
            )
        }
        /**
         * Same stats as lambda_1, but only two prompts with shorter labels and an empty
         * capabilities list, which shows the welcome area with nothing to list for capabilities.
         */
        internal val lambda_2: @Composable () -> Unit = {
            val mockWelcomeData = WelcomeData(
                userName = "John",
                greeting = "I can help you find photos, get backup tips, and more!",
                stats = PhotoStats(totalPhotos = 12458, totalVideos = 342, namedFaces = 15),
                suggestedPrompts = listOf(
                    SuggestedPrompt("Beach photos", "\uD83C\uDFD6\uFE0F"),
                    SuggestedPrompt("Family photos", "\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67")
                ),
                capabilities = emptyList()
            )

            AIScreenContent(
                uiState = AIChatUiState(
                    isLoading = false,
                    welcomeData = mockWelcomeData,
                    showWelcome = true
                ),
                onSendMessage = {},
                onClearChat = {},
                onPromptClick = {},
                onBackClick = {},
                onRetry = {},
                onViewAllResults = { _, _ -> },
                onMediaClick = { _, _, _ -> }
            )
        }
        /**
         * Only isLoading is set; every other field takes AIChatUiState's default value.
         */
        internal val lambda_3: @Composable () -> Unit = {
            AIScreenContent(
                uiState = AIChatUiState(isLoading = true),
                onSendMessage = {},
                onClearChat = {},
                onPromptClick = {},
                onBackClick = {},
                onRetry = {},
                onViewAllResults = { _, _ -> },
                onMediaClick = { _, _, _ -> }
            )
        }
    }
    /**
     * Holds a single icon lambda.
     */
    object AISearchResultsScreenKt {
        /**
         * The AutoMirrored arrow flips in right-to-left layouts, and the description resolves from
         * R.string.cd_back during composition, so it follows the current locale.
         */
        internal val lambda_1: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.cd_back)
            )
        }
    }
}
