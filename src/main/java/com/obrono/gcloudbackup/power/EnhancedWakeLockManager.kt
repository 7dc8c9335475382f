package com.obrono.gcloudbackup.power

import android.content.Context
import android.os.PowerManager
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * Enhanced WakeLock Manager
 *
 * - Thread safe map access using Mutex
 * - Configurable acquisition durations based on the device profile
 * - Automatic tag prefixing for GCloud
 * - Periodic release of stale wake locks
 */
@Singleton
class EnhancedWakeLockManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val deviceProfiler: DeviceProfiler
) {

    companion object {
        private const val TAG = "EnhancedWakeLockManager"
        private const val WAKE_LOCK_PREFIX = "GCloud::"
    }

    /**
     * Construction fails if the system has no PowerManager.
     */
    private val powerManager = ContextCompat.getSystemService(context, PowerManager::class.java)
        ?: throw IllegalStateException("PowerManager not available")

    // Guarded by mutex
    private val wakeLocks = mutableMapOf<String, WakeLockInfo>()
    private val renewalJobs = mutableMapOf<String, Job>()
    private val mutex = Mutex()

    /**
     * With SupervisorJob, a failing renewal job does not cancel the cleanup loop or its sibling
     * jobs.
     */
    private val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * This block must stay below managerScope and mutex, since property initializers run in
     * declaration order.
     */
    init {
        // Start periodic cleanup
        startPeriodicCleanup()
    }

    /**
     * Acquires device-aware wake lock for backup with configurable duration
     * Thread safe with proper locking
     */
    suspend fun acquireBackupWakeLock(tag: String) {
        mutex.withLock {
            val duration = deviceProfiler.getDeviceProfile().wakeLockDurationMs
            acquireTimedWakeLockInternal(tag, duration)
            // Integer division truncates, so 90,500 ms is logged as 90s.
            Timber.d("$TAG: Acquired device-aware wake lock for $tag (duration: ${duration / 1000}s)")
        }
    }

    /**
     * Acquires wake lock without timeout
     * Thread safe with proper locking
     */
    suspend fun acquireIndefiniteWakeLock(tag: String) {
        mutex.withLock {
            // The prefix appears only in the system tag. Map keys stay unprefixed, so "sync" is
            // stored as "sync" but shown to the OS as "GCloud::sync".
            val prefixedTag = WAKE_LOCK_PREFIX + tag

            // Release existing if any (within the same lock)
            releaseWakeLockInternal(tag)

            try {
                val wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    prefixedTag
                ).apply {
                    // Without reference counting, one release() frees the lock however many times
                    // acquire() was called.
                    setReferenceCounted(false)
                }

                wakeLock.acquire()

                wakeLocks[tag] = WakeLockInfo(
                    wakeLock = wakeLock,
                    acquisitionTime = System.currentTimeMillis(),
                    lastRenewalTime = System.currentTimeMillis(),
                    tag = tag
                )

                Timber.d("$TAG: Acquired indefinite wake lock for $tag")
            } catch (e: Exception) {
                Timber.e(e, "$TAG: Failed to acquire wake lock for $tag")
            }
        }
    }

    /**
     * Acquires timed wake lock with timeout
     * Thread safe with proper locking
     */
    suspend fun acquireTimedWakeLock(tag: String, timeoutMs: Long) {
        mutex.withLock {
            acquireTimedWakeLockInternal(tag, timeoutMs)
        }
    }

    /**
     * Internal method to acquire timed wake lock (assumes lock is already held)
     */
    private fun acquireTimedWakeLockInternal(tag: String, timeoutMs: Long) {
        val prefixedTag = WAKE_LOCK_PREFIX + tag

        // Release existing if any (within the same lock)
        releaseWakeLockInternal(tag)

        try {
            val wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                prefixedTag
            ).apply {
                setReferenceCounted(false)
            }

            wakeLock.acquire(timeoutMs)
            wakeLocks[tag] = WakeLockInfo(
                wakeLock = wakeLock,
                acquisitionTime = System.currentTimeMillis(),
                lastRenewalTime = System.currentTimeMillis(),
                tag = tag,
                timeoutMs = timeoutMs
            )

            Timber.d("$TAG: Acquired timed wake lock for $tag (timeout: ${timeoutMs}ms)")
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to acquire timed wake lock for $tag")
        }
    }

    /**
     * Renews wake lock without gaps
     * The new wake lock is acquired before the old one is released
     */
    suspend fun renewWakeLock(tag: String) {
        mutex.withLock {
            val wakeLockInfo = wakeLocks[tag] ?: run {
                Timber.w("$TAG: Cannot renew wake lock for $tag - not found")
                // A non-local return from withLock still unlocks the mutex, because withLock
                // unlocks in a finally block.
                return
            }

            try {
                val wakeLock = wakeLockInfo.wakeLock

                // A timed lock whose timeout has run out reports not held, so it is not renewed
                // and its entry stays in the map.
                if (!wakeLock.isHeld) {
                    Timber.w("$TAG: Wake lock for $tag is not held, cannot renew")
                    return
                }

                // 1. Create new wake lock FIRST
                val prefixedTag = WAKE_LOCK_PREFIX + tag
                // Creating and acquiring the replacement before releasing the old lock keeps one
                // partial wake lock held at every moment of the renewal.
                val newWakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    prefixedTag
                ).apply {
                    setReferenceCounted(false)
                }

                // 2. Acquire new wake lock with same timeout
                if (wakeLockInfo.timeoutMs != null) {
                    // The timeout restarts from now, so each renewal grants the full timeoutMs
                    // again.
                    newWakeLock.acquire(wakeLockInfo.timeoutMs)
                } else {
                    newWakeLock.acquire()
                }

                // 3. Release old wake lock
                wakeLock.release()

                // 4. Update info
                wakeLockInfo.wakeLock = newWakeLock
                wakeLockInfo.lastRenewalTime = System.currentTimeMillis()

                val duration = System.currentTimeMillis() - wakeLockInfo.acquisitionTime
                Timber.d("$TAG: Atomically renewed wake lock for $tag (held for ${duration / 1000}s)")
            } catch (e: Exception) {
                Timber.e(e, "$TAG: Failed to renew wake lock for $tag")
                // On failure the entry is released and dropped, so isWakeLockHeld turns false and
                // any auto-renewal loop for this tag ends.
                releaseWakeLockInternal(tag)
            }
        }
    }

    /**
     * Renews all held wake locks
     * Thread safe with proper locking
     */
    suspend fun renewAllWakeLocks() {
        mutex.withLock {
            // Takes a snapshot of the keys, because the loop may remove entries from wakeLocks
            // while it iterates.
            val tags = wakeLocks.keys.toList()
            Timber.d("$TAG: Renewing ${tags.size} wake locks")

            tags.forEach { tag ->
                try {
                    val wakeLockInfo = wakeLocks[tag]
                    if (wakeLockInfo != null && wakeLockInfo.wakeLock.isHeld) {
                        // This releases and re-acquires the same object, unlike renewWakeLock, so
                        // the lock is briefly not held between these two calls.
                        wakeLockInfo.wakeLock.release()

                        if (wakeLockInfo.timeoutMs != null) {
                            wakeLockInfo.wakeLock.acquire(wakeLockInfo.timeoutMs)
                        } else {
                            wakeLockInfo.wakeLock.acquire()
                        }

                        wakeLockInfo.lastRenewalTime = System.currentTimeMillis()
                    }
                } catch (e: Exception) {
                    Timber.e(e, "$TAG: Failed to renew wake lock for $tag")
                }
            }
        }
    }

    /**
     * Releases wake lock with proper cleanup
     * Thread safe with proper locking
     */
    suspend fun releaseWakeLock(tag: String) {
        mutex.withLock {
            releaseWakeLockInternal(tag)
        }
    }

    /**
     * Releases all wake locks
     * Thread safe with proper locking
     */
    suspend fun releaseAllWakeLocks() {
        mutex.withLock {
            val tags = wakeLocks.keys.toList()
            Timber.d("$TAG: Releasing ${tags.size} wake locks")
            tags.forEach { tag ->
                releaseWakeLockInternal(tag)
            }
        }
    }

    /**
     * Checks if wake lock is held
     * Thread safe with proper locking
     */
    suspend fun isWakeLockHeld(tag: String): Boolean {
        return mutex.withLock {
            wakeLocks[tag]?.wakeLock?.isHeld == true
        }
    }

    /**
     * Gets current wake lock statistics
     * Thread safe with proper locking
     */
    suspend fun getWakeLockStats(): WakeLockStats {
        return mutex.withLock {
            val totalLocks = wakeLocks.size
            val heldLocks = wakeLocks.values.count { it.wakeLock.isHeld }
            // The largest elapsed time belongs to the earliest acquisitionTime, so totalHeldTimeMs
            // is the oldest held lock's age, not a sum.
            val oldestWakeLock = wakeLocks.values.filter { it.wakeLock.isHeld }
                .maxByOrNull { System.currentTimeMillis() - it.acquisitionTime }

            val totalHeldTime = if (oldestWakeLock != null) {
                System.currentTimeMillis() - oldestWakeLock.acquisitionTime
            } else 0L

            WakeLockStats(
                activeCount = heldLocks,
                totalCount = totalLocks,
                longestHeldTag = oldestWakeLock?.tag,
                longestHeldDurationMs = totalHeldTime
            )
        }
    }

    /**
     * Internal method to release wake lock (assumes lock is already held)
     */
    private fun releaseWakeLockInternal(tag: String) {
        val wakeLockInfo = wakeLocks[tag] ?: run {
            Timber.d("$TAG: No wake lock found for $tag")
            return
        }

        try {
            val wakeLock = wakeLockInfo.wakeLock

            if (wakeLock.isHeld) {
                wakeLock.release()
                val duration = System.currentTimeMillis() - wakeLockInfo.acquisitionTime
                Timber.d("$TAG: Released wake lock for $tag (held for ${duration / 1000}s)")
            } else {
                Timber.d("$TAG: Wake lock for $tag was not held")
            }

            // The entry is removed whether or not the lock was still held; the catch also removes
            // it, so a failed release never leaves the tag behind.
            wakeLocks.remove(tag)
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error releasing wake lock for $tag")
            wakeLocks.remove(tag)
        }
    }

    /**
     * Releases wake locks held longer than maxAgeMs
     * Thread safe with proper locking
     */
    suspend fun cleanupStaleWakeLocks(maxAgeMs: Long = 12 * 60 * 60 * 1000) {
        mutex.withLock {
            val now = System.currentTimeMillis()
            val staleLocks = wakeLocks.filterValues { wakeLockInfo ->
                wakeLockInfo.wakeLock.isHeld && (now - wakeLockInfo.acquisitionTime) > maxAgeMs
            }

            if (staleLocks.isNotEmpty()) {
                Timber.w("$TAG: Found ${staleLocks.size} stale wake locks, releasing them")
                staleLocks.keys.forEach { tag ->
                    releaseWakeLockInternal(tag)
                }
            }
        }
    }

    /**
     * Gets wake lock info for specific tag
     * Thread safe with proper locking
     */
    suspend fun getWakeLockInfo(tag: String): WakeLockInfo? {
        return mutex.withLock {
            wakeLocks[tag]?.copy()
        }
    }

    /**
     * Auto-renewal of a held wake lock
     * Thread safe with proper locking
     */
    suspend fun startAutoRenewal(tag: String): Job {
        return mutex.withLock {
            val renewalInterval = deviceProfiler.getDeviceProfile().wakeLockRenewalIntervalMs

            // Cancel existing renewal job
            renewalJobs[tag]?.cancel()

            // Create new renewal job
            val renewalJob = managerScope.launch {
                // The held check takes the mutex, and so does renewWakeLock, so the loop itself
                // runs outside any lock; because Mutex is not reentrant, calling these from inside
                // withLock would suspend forever.
                while (isActive && isWakeLockHeld(tag)) {
                    delay(renewalInterval)

                    // Checks again after sleeping, since the lock may have been released or the
                    // job cancelled during the delay.
                    if (!isActive || !isWakeLockHeld(tag)) break
                    renewWakeLock(tag)
                    Timber.d("$TAG: Auto-renewed wake lock for $tag")
                }

                // Cleanup on job completion
                mutex.withLock {
                    renewalJobs.remove(tag)
                }
            }

            renewalJobs[tag] = renewalJob
            renewalJob
        }
    }

    /**
     * Periodic cleanup of stale wake locks
     */
    private fun startPeriodicCleanup() {
        managerScope.launch {
            while (isActive) {
                // 5 * 60 * 1000 = 300,000 ms.
                delay(5 * 60 * 1000) // Every 5 minutes

                try {
                    cleanupStaleWakeLocks()
                } catch (e: Exception) {
                    Timber.e(e, "$TAG: Error in periodic cleanup")
                }
            }
        }
    }

    /**
     * Cleanup resources
     * Thread safe with proper locking
     */
    suspend fun destroy() {
        mutex.withLock {
            // Cancel all renewal jobs
            renewalJobs.values.forEach { it.cancel() }
            renewalJobs.clear()

            // Release all wake locks (mutex is already held and not reentrant)
            wakeLocks.keys.toList().forEach { tag ->
                releaseWakeLockInternal(tag)
            }

            // Cancel scope
            managerScope.cancel()
        }
    }
}
