/*
 * Keeps the login button pressed 150 ms, then resets its state and calls the login callback.
 */
package com.obrono.gcloudbackup.presentation.auth.signin.view

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun releaseLoginButton(
    loginButtonPressed: MutableState<Boolean>, onLoginClick: () -> Unit
) {
    delay(150)
    loginButtonPressed.value = false
    onLoginClick()
}
