/*
 * Pairs a nullable machine record with a flag for the current device.
 */
package com.obrono.gcloudbackup.domain.usecase.devices

import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse

data class UiDevice(
    val device: FullUserInfoResponse.Data.Machine?,
    val isCurrentDevice: Boolean
)
