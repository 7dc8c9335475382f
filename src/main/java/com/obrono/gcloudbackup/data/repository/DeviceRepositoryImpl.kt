/*
 * Reports the current device's last upload to a server as a Flow of request states, retrying
 * passing failures with jittered exponential backoff. The device's server ID is found first by
 * matching the local device identifier against the machines in the cached user info. If nothing
 * matches, the flow ends with an error before any network call. Each attempt checks connectivity
 * and then calls the API. Success, a server-reported failure, 401, 404, other non-5xx HTTP errors
 * and unexpected exceptions end the flow, while being offline, 5xx responses and IO errors use up
 * an attempt and wait before the next.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.UpdateLastUploadDateRequest
import com.obrono.gcloudbackup.data.remote.dto.UpdateLastUploadDateResponse
import com.obrono.gcloudbackup.domain.repository.DeviceRepository
import com.obrono.gcloudbackup.domain.repository.UserInfoCacheRepository
import com.obrono.gcloudbackup.util.DeviceManager
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import java.io.IOException
import javax.inject.Inject
import kotlin.math.min
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.HttpException
import timber.log.Timber

class DeviceRepositoryImpl @Inject constructor(
    private val apis: Apis,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val deviceManager: DeviceManager,
    private val userInfoCacheRepository: UserInfoCacheRepository
) : DeviceRepository {

    companion object {
        private const val TAG = "DeviceRepositoryImpl"
        private const val MAX_RETRY_ATTEMPTS = 5
        private const val INITIAL_RETRY_DELAY_MS = 1_000L // 1 second
        private const val MAX_RETRY_DELAY_MS = 16_000L // 16 seconds
    }

    /**
     * Loading is emitted first, then exactly one Success or Error, since every exit path emits
     * once and returns; all of this runs on the IO dispatcher.
     */
    override suspend fun updateLastUploadDate(): Flow<RequestState<UpdateLastUploadDateResponse>> = flow {
        emit(RequestState.Loading)

        val deviceId = getCurrentDeviceId()
        if (deviceId == null) {
            Timber.e("$TAG: Device ID not found in cache or user info")
            emit(RequestState.Error("Device ID not found"))
            return@flow
        }

        Timber.d("$TAG: Updating last upload date for device ID: $deviceId")

        // The same request object is reused for every attempt.
        val request = UpdateLastUploadDateRequest(deviceId)
        var currentAttempt = 1
        var lastException: Exception? = null

        // Attempts run from 1 to 5; the offline branch does its own increment and continue, so it
        // skips the shared increment at the bottom of the loop.
        while (currentAttempt <= MAX_RETRY_ATTEMPTS) {
            try {
                // Check network connectivity before attempting
                if (!networkConnectivityManager.isCurrentlyConnected()) {
                    Timber.w("$TAG: No network connectivity for attempt $currentAttempt")
                    // On the last attempt the offline error names the attempt count, so an earlier
                    // IO or 5xx exception's message is not reported.
                    if (currentAttempt == MAX_RETRY_ATTEMPTS) {
                        emit(RequestState.Error("No network connection after $MAX_RETRY_ATTEMPTS attempts"))
                        return@flow
                    }
                    
                    // Wait before retry
                    val delayMs = calculateBackoffDelay(currentAttempt)
                    delay(delayMs)
                    currentAttempt++
                    continue
                }

                val response = apis.updateLastUploadDate(request)
                
                // A response whose success flag is false ends the flow at once and is not retried,
                // unlike a 5xx status.
                if (response.success) {
                    Timber.d("$TAG: Successfully updated last upload date for device $deviceId (attempt $currentAttempt)")
                    emit(RequestState.Success(response))
                    return@flow
                } else {
                    Timber.e("$TAG: Server error updating last upload date: ${response.message}")
                    emit(RequestState.Error(response.message ?: "Server error"))
                    return@flow
                }

            } catch (e: HttpException) {
                when (e.code()) {
                    401 -> {
                        // Authentication failed - don't retry
                        Timber.e("$TAG: Authentication failed even after token refresh")
                        emit(RequestState.Error("Authentication failed"))
                        return@flow
                    }
                    404 -> {
                        // Device not found - don't retry
                        Timber.e("$TAG: Device not found on server")
                        emit(RequestState.Error("Device not found"))
                        return@flow
                    }
                    in 500..599 -> {
                        // Server error - retry with backoff
                        Timber.w("$TAG: Server error ${e.code()} on attempt $currentAttempt")
                        lastException = e
                        // No delay follows the fifth attempt, so the loop exits straight to the
                        // exhausted-attempts error.
                        if (currentAttempt < MAX_RETRY_ATTEMPTS) {
                            val delayMs = calculateBackoffDelay(currentAttempt)
                            Timber.d("$TAG: Retrying after ${delayMs}ms")
                            delay(delayMs)
                        }
                    }
                    else -> {
                        // Other HTTP errors - don't retry
                        Timber.e("$TAG: HTTP error ${e.code()}: ${e.message()}")
                        emit(RequestState.Error("HTTP error: ${e.message()}"))
                        return@flow
                    }
                }
            } catch (e: IOException) {
                // Network error - retry with backoff
                Timber.w(e, "$TAG: Network error on attempt $currentAttempt")
                lastException = e
                // Same rule as the 5xx branch: wait only if another attempt remains.
                if (currentAttempt < MAX_RETRY_ATTEMPTS) {
                    val delayMs = calculateBackoffDelay(currentAttempt)
                    Timber.d("$TAG: Retrying after ${delayMs}ms due to network error")
                    delay(delayMs)
                }
            } catch (e: Exception) {
                Timber.e(e, "$TAG: Unexpected error updating last upload date")
                emit(RequestState.Error(e.message ?: "Unknown error"))
                return@flow
            }

            // If we get here, we should retry
            currentAttempt++
        }

        // All retry attempts exhausted
        val finalError = lastException?.message ?: "Failed after $MAX_RETRY_ATTEMPTS attempts"
        // Reached only when the fifth attempt ends in a 5xx or IO error. The message comes from
        // that last exception and falls back to the attempt count if the message is null.
        Timber.e("$TAG: Failed to update last upload date after all retries: $finalError")
        emit(RequestState.Error(finalError))

    }.flowOn(Dispatchers.IO)

    /**
     * Doubles the base delay per attempt, capped at 16 s, then adds jitter in [-10%, +10%). For
     * example, attempt 3 gives a base of 4000 ms and jitter from -400 to just under +400, so the
     * delay is 3600–4399 ms. The callers only pass attempts 1 to 4 (a base of 8000 ms at most),
     * because attempt 5 either returns or skips the wait.
     */
    private fun calculateBackoffDelay(attempt: Int): Long {
        // Exponential backoff with jitter: 1s, 2s, 4s, 8s, 16s
        val baseDelay = min(INITIAL_RETRY_DELAY_MS * (1 shl (attempt - 1)), MAX_RETRY_DELAY_MS)
        
        // Add jitter (±10% random variation)
        val jitter = (baseDelay * 0.2 * Random.nextDouble()).toLong() - (baseDelay * 0.1).toLong()
        
        return baseDelay + jitter
    }

    /**
     * Returns the deviceID of the first cached machine whose imei or sn equals the local device
     * identifier and whose status is 0 or 2. It returns null when the cache is absent, nothing
     * matches or a lookup throws.
     */
    private suspend fun getCurrentDeviceId(): Int? {
        return try {
            // Get the user info from cache
            val userInfoCache = userInfoCacheRepository.getCachedUserInfo()
            val currentDeviceSerial = deviceManager.getDeviceId()
            
            userInfoCache?.userInfo?.data?.machines?.firstOrNull { machine ->
                (machine?.imei == currentDeviceSerial || machine?.sn == currentDeviceSerial) &&
                        (machine?.status == 0 || machine?.status == 2)
            }?.deviceID
        } catch (e: Exception) {
            // Exceptions are logged and turned into null, so the caller reports them as the same
            // "Device ID not found" error.
            Timber.e(e, "$TAG: Error getting current device ID")
            null
        }
    }
}
