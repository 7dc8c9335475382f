package com.obrono.gcloudbackup.data.remote

import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.ktx.remoteConfig
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.ReplaceWith
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.tasks.await
import timber.log.Timber

/**
 * A single shared instance keeps one session flag for every caller, so the fetch runs at most once
 * per instance.
 */
@Singleton
class FirebaseService @Inject constructor() {

    /**
     * The default Remote Config instance is shared app-wide, so the settings applied in init
     * affect every reader of it.
     */
    private val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig

    // Track if we've fetched this session to avoid redundant calls
    @Volatile
    private var hasFetchedThisSession = false

    companion object {
        // Remote Config keys
        private const val KEY_MIN_VERSION_CODE = "min_version_code_android"
        private const val KEY_FORCE_UPDATE_VERSION = "force_update_version_android"
        private const val KEY_RECOMMENDED_VERSION = "recommended_version_android"
        private const val KEY_UPDATE_MESSAGE = "update_message_android"
        private const val KEY_FORCE_UPDATE_ENABLED = "force_update_enabled_android"
        private const val KEY_BACKUP_MAX_PATH_CHARS = "backup_max_path_chars"

        // Default values (used if Remote Config fails or isn't set)
        private const val DEFAULT_MIN_VERSION = 1
        private const val DEFAULT_FORCE_UPDATE_VERSION = 0
        private const val DEFAULT_RECOMMENDED_VERSION = 0
        private const val DEFAULT_UPDATE_MESSAGE = ""
        private const val DEFAULT_FORCE_UPDATE_ENABLED = false
        private const val DEFAULT_BACKUP_MAX_PATH_CHARS = 252

        // Cache expiration
        private const val CACHE_EXPIRATION_SECONDS = 3600L // 1 hour in seconds
        private const val FETCH_TIMEOUT_SECONDS = 5L
    }

    init {
        // Configure Remote Config settings (5s timeout, 1hr cache)
        try {
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(FETCH_TIMEOUT_SECONDS) // 5 second timeout
                .setMinimumFetchIntervalInSeconds(CACHE_EXPIRATION_SECONDS) // 1 hour cache
                .build()

            remoteConfig.setConfigSettingsAsync(configSettings)

            Timber.d("FirebaseService: Config settings applied - Timeout: ${FETCH_TIMEOUT_SECONDS}s, Cache: ${CACHE_EXPIRATION_SECONDS}s")
        } catch (e: Exception) {
            Timber.e(e, "Error setting Firebase Remote Config settings")
        }
    }

    /**
     * Get Firebase Cloud Messaging token for push notifications
     */
    suspend fun getFirebaseToken(): String {
        return try {
            FirebaseMessaging.getInstance().token.await()
        } catch (e: Exception) {
            // Return dummy token when the token can't be obtained
            "dummy_token"
        }
    }

    /**
     * Fetch and activate remote config values
     * This fetches updated values from Firebase and activates them
     *
     * Only fetches once per session (minimumFetchInterval = 3600)
     */
    private suspend fun fetchAndActivateConfig() {
        // Check if we've already fetched this session
        if (hasFetchedThisSession) {
            Timber.d("FirebaseService: Using cached config from this session")
            return
        }

        try {
            Timber.d("FirebaseService: Fetching Remote Config (with ${FETCH_TIMEOUT_SECONDS}s timeout)")

            val startTime = System.currentTimeMillis()

            // Fetch from Firebase with 6-second timeout; null on timeout
            val fetchSuccess = withTimeoutOrNull(6000L) {
                remoteConfig.fetchAndActivate().await()
            }

            // The duration includes any wait on the timeout, so it can reach about 6000 ms.
            val duration = System.currentTimeMillis() - startTime

            Timber.d("FirebaseService: Fetch completed in ${duration}ms, Success: $fetchSuccess")
            // The flag is set for success, false and timeout alike, so no later getter fetches
            // again while this instance lives; they read whatever values are currently active.
            hasFetchedThisSession = true
            if (fetchSuccess == false) {
                Timber.w("FirebaseService: Fetch returned false, using cached or default values")
            }
        } catch (e: Exception) {
            Timber.e(e, "FirebaseService: Error fetching Remote Config, using cached or default values")
            // A thrown fetch also counts as the one attempt, so it is not retried this session.
            hasFetchedThisSession = true // Mark as attempted
        }
    }

    /**
     * Get minimum required version code (hard floor)
     * Users below this MUST update (force update)
     */
    suspend fun getMinimumVersionCode(): Int {
        return try {
            fetchAndActivateConfig()
            // getLong returns a Long; values outside the Int range are truncated by toInt.
            val value = remoteConfig.getLong(KEY_MIN_VERSION_CODE).toInt()
            Timber.d("FirebaseService: Min version code from Remote Config: $value")
            // A missing key reads as 0, so zero or negative values fall back to the default of 1.
            if (value > 0) value else DEFAULT_MIN_VERSION
        } catch (e: Exception) {
            Timber.e(e, "Error getting min version code")
            DEFAULT_MIN_VERSION
        }
    }

    /**
     * Get force update version code
     * Versions <= this value MUST update
     */
    suspend fun getForceUpdateVersion(): Int {
        return try {
            fetchAndActivateConfig()
            val value = remoteConfig.getLong(KEY_FORCE_UPDATE_VERSION).toInt()
            Timber.d("FirebaseService: Force update version from Remote Config: $value")
            // The value is returned as-is; 0 or below disables the force range in getUpdateInfo.
            value
        } catch (e: Exception) {
            Timber.e(e, "Error getting force update version")
            DEFAULT_FORCE_UPDATE_VERSION
        }
    }

    /**
     * Get recommended version code (soft suggestion)
     * Users below this SHOULD update
     */
    suspend fun getRecommendedVersion(): Int {
        return try {
            fetchAndActivateConfig()
            val value = remoteConfig.getLong(KEY_RECOMMENDED_VERSION).toInt()
            Timber.d("FirebaseService: Recommended version from Remote Config: $value")
            value
        } catch (e: Exception) {
            Timber.e(e, "Error getting recommended version")
            DEFAULT_RECOMMENDED_VERSION
        }
    }

    /**
     * Get custom update message
     */
    suspend fun getUpdateMessage(): String {
        return try {
            fetchAndActivateConfig()
            val value = remoteConfig.getString(KEY_UPDATE_MESSAGE)
            Timber.d("FirebaseService: Update message from Remote Config: $value")
            value
        } catch (e: Exception) {
            Timber.e(e, "Error getting update message")
            DEFAULT_UPDATE_MESSAGE
        }
    }

    /**
     * Get backup max path-chars threshold.
     */
    suspend fun getBackupMaxPathChars(): Int {
        return try {
            fetchAndActivateConfig()
            val value = remoteConfig.getLong(KEY_BACKUP_MAX_PATH_CHARS).toInt()
            Timber.d("FirebaseService: Backup max path chars from Remote Config: $value")
            // As above, zero or negative values fall back to the default of 252.
            if (value > 0) value else DEFAULT_BACKUP_MAX_PATH_CHARS
        } catch (e: Exception) {
            Timber.e(e, "Error getting backup max path chars")
            DEFAULT_BACKUP_MAX_PATH_CHARS
        }
    }

    /**
     * Check if force update is enabled at all
     */
    suspend fun isForceUpdateEnabled(): Boolean {
        return try {
            fetchAndActivateConfig()
            val value = remoteConfig.getBoolean(KEY_FORCE_UPDATE_ENABLED)
            Timber.d("FirebaseService: Force update enabled: $value")
            value
        } catch (e: Exception) {
            Timber.e(e, "Error checking if force update enabled")
            DEFAULT_FORCE_UPDATE_ENABLED
        }
    }

    /**
     * Get latest app version code from Firebase
     * @deprecated Use getMinimumVersionCode() instead
     */
    @Deprecated("Use getMinimumVersionCode() instead", ReplaceWith("getMinimumVersionCode()"))
    suspend fun getLatestAppVersion(): Int {
        // This delegates to getMinimumVersionCode, so it gets the same fallback to 1 and the same
        // single fetch.
        return getMinimumVersionCode()
    }

    /**
     * Check if a FORCE update is required
     *
     * @param currentVersionCode Current app version code
     * @return true if force update required
     */
    suspend fun isUpdateRequired(currentVersionCode: Int): Boolean {
        return try {
            // Check if force update is enabled
            if (!isForceUpdateEnabled()) {
                Timber.d("FirebaseService: Force update disabled in Remote Config")
                return false
            }

            // Check if below minimum version
            val minVersion = getMinimumVersionCode()
            // The comparison is strict, so a build whose code equals the minimum is not forced to
            // update.
            val required = currentVersionCode < minVersion

            Timber.d("FirebaseService: Current version: $currentVersionCode, Min version: $minVersion, Update required: $required")

            required
        } catch (e: Exception) {
            Timber.e(e, "Error checking if update is required")
            false
        }
    }

    /**
     * Check if a RECOMMENDED update is available (soft suggestion)
     *
     * @param currentVersionCode Current app version code
     * @return true if recommended update available
     */
    suspend fun isRecommendedUpdateAvailable(currentVersionCode: Int): Boolean {
        return try {
            val recommendedVersion = getRecommendedVersion()

            // Zero or below means no recommendation is set, and this is checked before any
            // comparison.
            if (recommendedVersion <= 0) {
                return false // No recommendation set
            }

            val available = currentVersionCode < recommendedVersion

            Timber.d("FirebaseService: Current version: $currentVersionCode, Recommended version: $recommendedVersion, Show recommendation: $available")

            available
        } catch (e: Exception) {
            Timber.e(e, "Error checking recommended update")
            false
        }
    }

    /**
     * Get complete update information
     *
     * @param currentVersionCode Current app version code
     * @return UpdateInfo with all relevant update data
     */
    suspend fun getUpdateInfo(currentVersionCode: Int): UpdateInfo {
        return try {
            // The measured time includes the fetch whenever this is the first call in the session.
            val startTime = System.currentTimeMillis()

            // Fetch and activate once for all values
            fetchAndActivateConfig()

            // Get all Remote Config values
            val forceUpdateEnabled = remoteConfig.getBoolean(KEY_FORCE_UPDATE_ENABLED)
            // This repeats the fallback in getMinimumVersionCode but reads the value directly, so
            // the whole method triggers at most one fetch.
            val minVersion = remoteConfig.getLong(KEY_MIN_VERSION_CODE).toInt().takeIf { it > 0 } ?: DEFAULT_MIN_VERSION
            val forceUpdateVersion = remoteConfig.getLong(KEY_FORCE_UPDATE_VERSION).toInt()
            val recommendedVersion = remoteConfig.getLong(KEY_RECOMMENDED_VERSION).toInt()
            val message = remoteConfig.getString(KEY_UPDATE_MESSAGE)

            val duration = System.currentTimeMillis() - startTime
            Timber.d("FirebaseService: getUpdateInfo completed in ${duration}ms")

            // Debug: Log raw Remote Config values
            Timber.d("FirebaseService: Config values - Enabled: $forceUpdateEnabled, Min: $minVersion, Force: $forceUpdateVersion, Recommended: $recommendedVersion")

            // Determine if FORCE update required
            val isForce = if (forceUpdateEnabled) {
                // Main check: below minimum version
                val belowMin = currentVersionCode < minVersion

                // Specific check: version is in the force update range (0 to forceUpdateVersion)
                val inForceRange = forceUpdateVersion > 0 && currentVersionCode <= forceUpdateVersion

                // For example, with enabled=true, min=10, forceUpdateVersion=42 and current=42,
                // the range check alone forces the update; current=43 would not be forced.
                belowMin || inForceRange
            } else {
                false
            }

            // Determine if RECOMMENDED update available
            val isRecommended = if (!isForce && recommendedVersion > 0) {
                currentVersionCode < recommendedVersion
            } else {
                false
            }

            val updateInfo = UpdateInfo(
                isForceUpdateRequired = isForce,
                isRecommendedUpdate = isRecommended,
                minimumVersionCode = minVersion,
                recommendedVersionCode = recommendedVersion,
                customMessage = message.ifBlank { null }
            )

            // Log summary
            if (isForce) {
                Timber.i("FirebaseService: 🔥 Force update REQUIRED for version $currentVersionCode (min: $minVersion)")
            } else if (isRecommended) {
                Timber.i("FirebaseService: 💡 Recommended update available for version $currentVersionCode")
            } else {
                Timber.d("FirebaseService: No Firebase update required for version $currentVersionCode")
            }

            updateInfo
        } catch (e: Exception) {
            // On any failure no update is reported, and the version fields hold the defaults (1
            // and 0).
            Timber.e(e, "FirebaseService: Error getting update info, using defaults")
            // On error, use safe defaults (no updates required)
            UpdateInfo(
                isForceUpdateRequired = false,
                isRecommendedUpdate = false,
                minimumVersionCode = DEFAULT_MIN_VERSION,
                recommendedVersionCode = DEFAULT_RECOMMENDED_VERSION,
                customMessage = null
            )
        }
    }
}
