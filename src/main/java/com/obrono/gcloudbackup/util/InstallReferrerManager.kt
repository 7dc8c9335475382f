/*
 * Fetches the Play Store install referrer once by turning the callback-based InstallReferrerClient
 * into a suspending call, then extracts a family-plan referral code from that string.
 * getInstallReferrer builds a client, registers cleanup for cancellation, and starts a connection.
 * The listener resumes the coroutine with the referrer on success, or with null on any other
 * outcome, and ends the connection on each listener path. parseFamilyPlanReferralCode is plain
 * string work on that result, so callers run the two in sequence as the usage note shows.
 */
package com.obrono.gcloudbackup.util

import android.content.Context
import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume

/**
 * Manager for retrieving install referrer data from Play Install Referrer API.
 * 
 * This retrieves the referrer URL from the Play Store that was passed during installation.
 * 
 * Usage:
 * ```
 * val referrerUrl = InstallReferrerManager.getInstallReferrer(context)
 * val referralCode = InstallReferrerManager.parseFamilyPlanReferralCode(referrerUrl)
 * ```
 */
object InstallReferrerManager {

    private const val TAG = "InstallReferrerManager"

    /**
     * Get the install referrer URL from Play Install Referrer API.
     * 
     * @param context Application context
     * @return Referrer URL string if available, null otherwise
     */
    suspend fun getInstallReferrer(context: Context): String? = suspendCancellableCoroutine { continuation ->
        Log.d(TAG, "\uD83D\uDD0D Starting Install Referrer API call...")

        // A new client is built on every call, so concurrent calls share no connection or state.
        val referrerClient = InstallReferrerClient.newBuilder(context).build()
        
        // Handle coroutine cancellation
        continuation.invokeOnCancellation {
            Log.d(TAG, "\u26A0\uFE0F Install Referrer API call cancelled")
            // The close is wrapped so that a failure while ending the connection is only logged
            // and does not escape the cancellation handler.
            try {
                referrerClient.endConnection()
            } catch (e: Exception) {
                Timber.e(e, "Error ending referrer client connection on cancellation")
            }
        }

        // startConnection returns at once and the result arrives later through the listener. A
        // continuation may be resumed only once, which is why every branch checks isActive before
        // resuming.
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        try {
                            Log.d(TAG, "\u2705 Install Referrer API connected successfully")

                            // Reading the referrer details can throw. The catch below turns such a
                            // failure into a null result instead of leaving the coroutine
                            // suspended.
                            val response = referrerClient.installReferrer
                            val referrerUrl = response.installReferrer
                            // The click time, install-begin time and install version are read only
                            // for logging and are not returned.
                            val referrerClickTime = response.referrerClickTimestampSeconds
                            val installBeginTime = response.installBeginTimestampSeconds
                            val installVersion = response.installVersion

                            Log.d(TAG, "\uD83D\uDCF1 Install Referrer Details:")
                            Log.d(TAG, "   - Referrer URL: $referrerUrl")
                            Log.d(TAG, "   - Click Time: $referrerClickTime")
                            Log.d(TAG, "   - Install Begin Time: $installBeginTime")
                            Log.d(TAG, "   - Install Version: $installVersion")

                            Timber.i("Install referrer retrieved: $referrerUrl")

                            // The connection is ended before resuming so the binding is released
                            // whatever the caller does next. If this call throws, the catch ends
                            // it again and resumes with null.
                            referrerClient.endConnection()
                            
                            // Skips resuming if the coroutine was cancelled or already resumed,
                            // for example when a disconnect callback fired first. This prevents a
                            // second resume.
                            if (continuation.isActive) {
                                continuation.resume(referrerUrl)
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "\u274C Error retrieving install referrer details", e)
                            Timber.e(e, "Failed to get install referrer details")
                            referrerClient.endConnection()
                            
                            if (continuation.isActive) {
                                continuation.resume(null)
                            }
                        }
                    }

                    // Every non-OK code resolves to null, the same as a missing referrer, so
                    // callers cannot tell an unsupported device from an unavailable service.
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        Log.w(TAG, "\u26A0\uFE0F Install Referrer API not supported on this device")
                        Timber.w("Install Referrer API not supported")
                        referrerClient.endConnection()
                        
                        if (continuation.isActive) {
                            continuation.resume(null)
                        }
                    }

                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                        Log.w(TAG, "\u26A0\uFE0F Install Referrer service unavailable (Play Store not available)")
                        Timber.w("Install Referrer service unavailable")
                        referrerClient.endConnection()
                        
                        if (continuation.isActive) {
                            continuation.resume(null)
                        }
                    }

                    else -> {
                        // Any response code not handled above is logged with its value and treated
                        // as no referrer.
                        Log.e(TAG, "\u274C Unknown Install Referrer response code: $responseCode")
                        Timber.e("Unknown Install Referrer response code: $responseCode")
                        referrerClient.endConnection()
                        
                        if (continuation.isActive) {
                            continuation.resume(null)
                        }
                    }
                }
            }

            // This can fire after a result was already delivered. In that case the isActive guard
            // makes it only a log entry plus another endConnection.
            override fun onInstallReferrerServiceDisconnected() {
                Log.w(TAG, "\u26A0\uFE0F Install Referrer service disconnected")
                Timber.w("Install Referrer service disconnected")
                referrerClient.endConnection()
                
                if (continuation.isActive) {
                    continuation.resume(null)
                }
            }
        })
    }

    /**
     * Parse family plan referral code from Install Referrer URL.
     * 
     * Expected format: "family_XXXXXX"
     * 
     * @param installReferrer The full install referrer string
     * @return Referral code (without "family_" prefix) or null if not a family invite
     */
    fun parseFamilyPlanReferralCode(installReferrer: String?): String? {
        // Both null and "" return null without logging.
        if (installReferrer.isNullOrEmpty()) {
            return null
        }

        // Check for family plan referral pattern: "family_XXXXXX"
        return if (installReferrer.startsWith("family_")) {
            // The number 7 is the length of "family_". For example, "family_AB12CD" gives
            // "AB12CD", while a bare "family_" gives "" rather than null. The match is
            // case-sensitive and the whole referrer must begin with the prefix, so a longer query
            // string that contains it later returns null.
            val referralCode = installReferrer.substring(7) // Remove "family_" prefix
            Log.d(TAG, "\u2705 Parsed family referral code: $referralCode")
            referralCode
        } else {
            // Logs the full referrer string at debug level whenever it lacks the prefix.
            Log.d(TAG, "\u26A0\uFE0F Install referrer is not a family invite: $installReferrer")
            null
        }
    }
}
