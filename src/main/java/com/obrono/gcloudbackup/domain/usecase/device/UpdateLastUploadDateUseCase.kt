/*
 * Limits the last-upload-date update to at most one repository call per hour within the process.
 * Calls inside that window get a synthetic success instead of contacting the server.
 */
package com.obrono.gcloudbackup.domain.usecase.device

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.UpdateLastUploadDateResponse
import com.obrono.gcloudbackup.domain.repository.DeviceRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import timber.log.Timber

class UpdateLastUploadDateUseCase @Inject constructor(
    private val deviceRepository: DeviceRepository
) {
    
    companion object {
        /**
         * Held in the companion, so every instance shares it; starting at 0 lets the first call
         * after process start go through.
         */
        @Volatile
        private var lastUpdateTime: Long = 0
        private const val MIN_INTERVAL_MS = 60 * 60 * 1000L // 1 hour minimum interval
        private const val TAG = "UpdateLastUploadDateUseCase"
    }
    
    suspend operator fun invoke(): Flow<RequestState<UpdateLastUploadDateResponse>> {
        val currentTime = System.currentTimeMillis()
        val timeSinceLastUpdate = currentTime - lastUpdateTime
        
        if (timeSinceLastUpdate < MIN_INTERVAL_MS) {
            // Whole minutes left, truncated: a call 15 minutes after the last gives (3,600,000 −
            // 900,000) / 60,000 = 45.
            val remainingTime = (MIN_INTERVAL_MS - timeSinceLastUpdate) / 60000
            Timber.d("$TAG: Skipping update - called too recently. Next allowed in $remainingTime minutes")
            
            return flowOf(RequestState.Success(
                UpdateLastUploadDateResponse(
                    success = true,
                    message = "Rate limited - skipped"
                )
            ))
        }
        
        // The time is stored before the repository call, so the hour window starts even if that
        // call then fails.
        lastUpdateTime = currentTime
        Timber.d("$TAG: Proceeding with update last upload date API call")
        return deviceRepository.updateLastUploadDate()
    }
}
