package com.obrono.gcloudbackup.domain.model.ai

/**
 * Suggested prompt for the welcome screen.
 */
data class SuggestedPrompt(
    val text: String,
    val emoji: String
)
