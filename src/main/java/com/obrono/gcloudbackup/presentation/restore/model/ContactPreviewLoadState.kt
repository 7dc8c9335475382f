/*
 * Models contact preview loading as a sealed set of states, so a when expression can cover every
 * case without an else branch.
 */
package com.obrono.gcloudbackup.presentation.restore.model

/**
 * Load state for contact preview
 */
sealed class ContactPreviewLoadState {
    object Idle : ContactPreviewLoadState()
    data class Downloading(val progress: Float = 0f) : ContactPreviewLoadState()
    data class Parsing(val current: Int = 0, val total: Int = 0) : ContactPreviewLoadState()
    data class Success(val contacts: List<PreviewContact>) : ContactPreviewLoadState()
    data class Error(val message: String) : ContactPreviewLoadState()
}
