package com.obrono.gcloudbackup.presentation.navigation

import kotlinx.serialization.Serializable

sealed interface Screen {

    @Serializable data object Files : Screen

    @Serializable data object Settings : Screen

    // Shared links
    @Serializable data object SharedLinks : Screen

    @Serializable data class SharedLinkFiles(val shareLinkId: Long, val filesCount: Int) : Screen

    @Serializable data class SharedLinkByToken(val token: String) : Screen

    @Serializable data object Splash : Screen

    /**
     * Defaults to null so sign-up opens without a referral code.
     */
    @Serializable data class SignUp(val referralCode: String? = null) : Screen
}
