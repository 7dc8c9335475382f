/*
 * After 150 ms, resets the sign-up pressed flag and passes the redeemed referral code to the
 * sign-up callback.
 */
package com.obrono.gcloudbackup.presentation.auth.signin.view

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun releaseSignUpButton(
    signUpButtonPressed: MutableState<Boolean>,
    onSignUpClick: (String) -> Unit,
    redeemedReferralCode: String,
) {
    delay(150)
    signUpButtonPressed.value = false
    onSignUpClick(redeemedReferralCode)
}
