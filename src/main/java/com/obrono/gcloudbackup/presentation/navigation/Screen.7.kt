package com.obrono.gcloudbackup.presentation.navigation

import kotlinx.serialization.Serializable

// Serializable navigation destinations.
@Serializable
sealed interface Screen {
    /**
     * LoadingScreen() with no argument leaves showDataSelectionScreen false.
     */
    @Serializable
    data class LoadingScreen(
        val showDataSelectionScreen: Boolean = false
    ) : Screen

    @Serializable
    data object LanguageSelectionScreen : Screen

    @Serializable
    data object ForgetPassword : Screen

    @Serializable
    data object Home : Screen

    @Serializable
    data object HomeTab : Screen

    @Serializable
    data object FamilyPlanNonMember : Screen

    /**
     * referralCode has no default, so every route here must carry a code; isFromAuthFlow stays
     * false unless passed.
     */
    @Serializable
    data class JoinFamilyPlan(
        val referralCode: String,
        val isFromAuthFlow: Boolean = false
    ) : Screen

    @Serializable
    data object JoinFamilyPlanSuccess : Screen
}
