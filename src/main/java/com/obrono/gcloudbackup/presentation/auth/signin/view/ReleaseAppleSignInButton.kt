/*
 * Waits 150 ms, clears the pressed flag, then fires the Apple sign-in callback.
 */
package com.obrono.gcloudbackup.presentation.auth.signin.view

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun releaseAppleSignInButton(
    appleButtonPressed: MutableState<Boolean>,
    onAppleSignInClick: () -> Unit
) {
    // Cancellation here skips both steps.
    delay(150)
    appleButtonPressed.value = false
    onAppleSignInClick()
}
