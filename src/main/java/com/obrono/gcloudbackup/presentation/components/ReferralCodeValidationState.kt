package com.obrono.gcloudbackup.presentation.components

/**
 * Result of checking a referral code, shown in the redeem code dialog.
 */
enum class ReferralCodeValidationState {
    EMPTY,
    LOADING,
    VALID,
    INVALID,
    USED_CODE,
    NO_INTERNET,
    RATE_LIMITED,
    SERVER_ERROR
}
