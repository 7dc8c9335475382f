/*
 * Declares one operation that updates the device's last upload date and emits RequestState results
 * through a Flow.
 */
package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.UpdateLastUploadDateResponse
import kotlinx.coroutines.flow.Flow

interface DeviceRepository {
    suspend fun updateLastUploadDate() : Flow<RequestState<UpdateLastUploadDateResponse>>
}
