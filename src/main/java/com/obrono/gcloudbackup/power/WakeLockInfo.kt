package com.obrono.gcloudbackup.power

import android.os.PowerManager

/**
 * Information about a tracked wake lock.
 */
data class WakeLockInfo(
    var wakeLock: PowerManager.WakeLock,
    val acquisitionTime: Long,
    var lastRenewalTime: Long,
    val tag: String,
    val timeoutMs: Long? = null
)
