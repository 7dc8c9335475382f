/*
 * Copies a true personEdited into personEditedThisSession; a false value leaves the session flag
 * untouched, so it stays latched.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal suspend fun syncPersonEditedThisSession(
    personEdited: State<Boolean>,
    personEditedThisSession: MutableState<Boolean>,
) {
    if (personEdited.value) {
        personEditedThisSession.value = true
    }
}
