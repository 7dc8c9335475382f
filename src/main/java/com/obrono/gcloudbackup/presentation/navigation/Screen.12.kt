package com.obrono.gcloudbackup.presentation.navigation

import kotlinx.serialization.Serializable

sealed interface Screen {

    @Serializable
    data object Welcome : Screen

    @Serializable
    data class Store(val fromLeftMenu: Boolean = false) : Screen

    @Serializable
    data object UserStatisticsScreen : Screen

    @Serializable
    data object StoragePermission : Screen

    @Serializable
    data class SuggestedFacesScreen(val faceId: Long) : Screen

    @Serializable
    data class UnmergeFaces(val primaryFaceId: Long) : Screen

    @Serializable
    data object StatisticsTab : Screen
}
