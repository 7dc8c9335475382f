/*
 * Clears only the loading flag and leaves the attempt count and URL as they are.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.MutableState

internal suspend fun stopLoading(isLoading: MutableState<Boolean>) {
    with(isLoading) { value = false }
}
