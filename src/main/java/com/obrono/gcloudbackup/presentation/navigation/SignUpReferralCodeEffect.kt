/*
 * Passes the route's referral code, when present, into the sign-up view model; a null code leaves
 * the view model untouched.
 */
package com.obrono.gcloudbackup.presentation.navigation

import com.obrono.gcloudbackup.presentation.auth.signup.viewmodel.SignUpViewModel

@Suppress("ktlint:standard:function-naming")
suspend fun SignUpReferralCodeEffect(
    args: Screen.SignUp,
    signUpViewModel: SignUpViewModel,
) {
    args.referralCode?.let { signUpViewModel.setReferralCode(it) }
}
