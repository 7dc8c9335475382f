/*
 * Holds the flags the loading screen reads to choose between a spinner, the offline message, or
 * moving on to the permission wizard, data selection or Home.
 */
package com.obrono.gcloudbackup.presentation.auth.loading.model

/**
 * Defaults describe a connected load still in progress, and the screen navigates only once
 * showProgress is false while state is still Loading.
 */
data class LoadingUiState(
    val state: LoadingState = LoadingState.Loading,
    val isLoading: Boolean = true,
    val showProgress: Boolean = true,
    val isFirstTime: Boolean = false,
    val isCreateNewDevice: Boolean = false,
    val showPermissionWizard: Boolean = false,
    val showDataSelectionScreen: Boolean = false,
    val isConnected: Boolean = true,
    val isRetrying: Boolean = false,
    val errorMessage: String? = null,
    val isFromAuthFlow: Boolean = false
)
