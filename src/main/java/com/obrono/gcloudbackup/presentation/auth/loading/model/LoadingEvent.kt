/*
 * Events for the loading flow: Initialize starts it with its flags, then a user-info success or
 * one of three error events follows.
 */
package com.obrono.gcloudbackup.presentation.auth.loading.model

sealed class LoadingEvent {
    data class Initialize(val isFirstTime: Boolean, val showDataSelectionScreen: Boolean = false) : LoadingEvent()
    data class OnUserInfoSuccess(val isCreateNewDevice: Boolean) : LoadingEvent()
    object OnUserInfoError : LoadingEvent()
    object OnUserFlagsError : LoadingEvent()
    object OnAddUserDeviceError : LoadingEvent()
}
