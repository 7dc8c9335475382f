/*
 * Replaces the stored current device row with a copy whose device ID is 0, and reports progress
 * and outcome to observers through two state flows. invalidateDeviceId runs on the view model's
 * coroutine scope and raises the loading flag. It lowers the flag in finally, whether the database
 * work succeeds, finds no device, or throws. The outcome stays in operationResult until
 * clearOperationResult sets it back to null.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * ViewModel for the Developer Menu screen.
 * Handles operations for testing the device ID recovery flow:
 * - Invalidating device ID (setting to 0)
 */
class DevMenuViewModel @Inject constructor(
    private val userDevicesDao: UserDevicesDao
) : ViewModel() {

    /**
     * Null means there is no outcome to show; each finished invalidation sets it, and only
     * clearOperationResult resets it.
     */
    private val _operationResult = MutableStateFlow<DevMenuOperationResult?>(null)
    val operationResult: StateFlow<DevMenuOperationResult?> = _operationResult

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    /**
     * Invalidates the current device ID (sets to 0).
     * This triggers the device ID recovery flow on next backup.
     */
    fun invalidateDeviceId() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val currentDevice = userDevicesDao.getCurrentDevice()
                // A missing current device is reported as an Error result instead of being thrown.
                if (currentDevice != null) {
                    val originalId = currentDevice.deviceID
                    Timber.d("DevMenu: Invalidating device ID (original: $originalId -> 0)")
                    // Delete original and insert modified entity with deviceID = 0
                    userDevicesDao.deleteDeviceById(originalId)
                    // The copy keeps every other field of the current device, so a device with ID
                    // 42 is reinserted unchanged except for ID 0.
                    val invalidatedDevice = currentDevice.copy(deviceID = 0)
                    userDevicesDao.insertDeviceEntities(listOf(invalidatedDevice))
                    Timber.d("DevMenu: Device ID invalidated successfully. Next backup will trigger recovery flow.")
                    _operationResult.value =
                        DevMenuOperationResult.Success("Device ID set to 0 (was $originalId). Trigger backup to test recovery.")
                } else {
                    Timber.w("DevMenu: No current device found to invalidate")
                    _operationResult.value = DevMenuOperationResult.Error("No current device found")
                }
            } catch (e: Exception) {
                Timber.e(e, "DevMenu: Failed to invalidate device ID")
                // When e.message is null, the string template renders it as the word null.
                _operationResult.value =
                    DevMenuOperationResult.Error("Failed to invalidate device ID: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Clears the operation result.
     */
    fun clearOperationResult() {
        _operationResult.value = null
    }
}
