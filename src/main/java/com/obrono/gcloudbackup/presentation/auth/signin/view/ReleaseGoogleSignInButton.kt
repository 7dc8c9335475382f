/*
 * Holds the Google button pressed for 150 ms.
 */
package com.obrono.gcloudbackup.presentation.auth.signin.view

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun releaseGoogleSignInButton(
    googleButtonPressed: MutableState<Boolean>,
    onGoogleSignInClick: () -> Unit
) {
    delay(150)
    // The flag is cleared before the callback runs.
    googleButtonPressed.value = false
    onGoogleSignInClick()
}
