package com.obrono.gcloudbackup.domain.model.ai

/**
 * Welcome screen data.
 */
data class WelcomeData(
    val userName: String,
    val greeting: String,
    val stats: PhotoStats,
    val suggestedPrompts: List<SuggestedPrompt>,
    val capabilities: List<String>
)
