/*
 * Lists the two sign-up stages; the UI state below starts in SIGNUP.
 */
package com.obrono.gcloudbackup.presentation.auth.signup.viewmodel

enum class SignUpStage {
    SIGNUP, VERIFICATION
}
