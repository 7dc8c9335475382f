/*
 * Immutable snapshot of interstitial ad progress, replaced whole through copy on each change.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

data class DataSelectionAdState(
    val adShown: Boolean = false,
    val isLoading: Boolean = false,
    val isLoaded: Boolean = false,
    val error: String? = null
)
