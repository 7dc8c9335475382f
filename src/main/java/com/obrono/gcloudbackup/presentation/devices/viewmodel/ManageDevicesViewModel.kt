package com.obrono.gcloudbackup.presentation.devices.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import com.obrono.gcloudbackup.data.local.entity.UserDeviceEntity
import com.obrono.gcloudbackup.domain.usecase.devices.ConnectDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.DisconnectDeviceUseCase

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Holds device list, connected count, loading and error state as read-only flows for the screen.
 */
class ManageDevicesViewModel @Inject constructor(
    private val userDevicesDao: UserDevicesDao,
    private val connectDeviceUseCase: ConnectDeviceUseCase,
    private val disconnectDeviceUseCase: DisconnectDeviceUseCase
) : ViewModel() {
    private val _devices = MutableStateFlow<List<UserDeviceEntity>>(emptyList())
    val devices: StateFlow<List<UserDeviceEntity>> = _devices.asStateFlow()

    private val _connectedDevicesCount = MutableStateFlow(0)
    val connectedDevicesCount: StateFlow<Int> = _connectedDevicesCount.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun loadDevices() {
        viewModelScope.launch {
            _isLoading.value = true
            // Clears the previous attempt's error so it is not shown during the new load.
            _error.value = null
            try {
                val devices = userDevicesDao.getUserDevices()
                _devices.value = devices
                // Counts devices whose isBackUp is true; a null isBackUp counts as false.
                _connectedDevicesCount.value = devices.count { it.isBackUp == true }
            } catch (e: Exception) {
                // Fallback text for exceptions that carry no message.
                _error.value = e.message ?: "Failed to load devices"
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun connectDevice(deviceID: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            // Only Success and Error clear isLoading. Other states leave it true.
            connectDeviceUseCase(deviceID).collect { state ->
                when (state) {
                    is RequestState.Success -> {
                        // Reload devices to get updated state
                        loadDevices()
                        // loadDevices starts its own coroutine and returns at once, so this does
                        // not wait for the reload. The reload turns isLoading on and off itself.
                        _isLoading.value = false
                    }
                    is RequestState.Error -> {
                        _error.value = state.message
                        _isLoading.value = false
                    }
                    else -> {}
                }
            }
        }
    }

    fun disconnectDevice(deviceID: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            // Same flow as connectDevice: Success reloads the list, Error publishes the message.
            disconnectDeviceUseCase(deviceID).collect { state ->
                when (state) {
                    is RequestState.Success -> {
                        // Reload devices to get updated state
                        loadDevices()
                        _isLoading.value = false
                    }
                    is RequestState.Error -> {
                        _error.value = state.message
                        _isLoading.value = false
                    }
                    else -> {}
                }
            }
        }
    }

    fun clearError() {
        _error.value = null
    }

    fun setError(message: String) {
        _error.value = message
    }
}
