/*
 * Immutable snapshot of app-open ad loading; the defaults mean idle, not loaded, with no error.
 */
package com.obrono.gcloudbackup.application

data class AppOpenAdState(
    val isLoading: Boolean = false,
    val isLoaded: Boolean = false,
    val error: String? = null
)
