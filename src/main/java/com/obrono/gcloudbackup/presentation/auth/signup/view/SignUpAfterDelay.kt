/*
 * Finishes a sign-up tap: after a short pause it clears the pressed flag, logs the click, then
 * runs the caller's sign-up action.
 */
package com.obrono.gcloudbackup.presentation.auth.signup.view

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.delay

internal suspend fun SignUpAfterDelay(
    context: Context,
    onSignUpClick: () -> Unit,
    signUpButtonPressed: MutableState<Boolean>
) {
    // Keeps the pressed flag true for 150 ms.
    delay(150)
    signUpButtonPressed.value = false

    AnalyticsHelper.logButtonClick(context, "Screen SignUp - action - Sign Up")
    onSignUpClick()
}
