package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Sets unmergeHappenedThisSession when needsRefreshAfterUnmerge is true; a false value changes
 * nothing, and this function never resets the flag.
 */
internal suspend fun syncUnmergeHappenedThisSession(
    needsRefreshAfterUnmerge: State<Boolean>,
    unmergeHappenedThisSession: MutableState<Boolean>,
) {
    if (needsRefreshAfterUnmerge.value) {
        unmergeHappenedThisSession.value = true
    }
}
