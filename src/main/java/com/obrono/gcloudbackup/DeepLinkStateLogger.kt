package com.obrono.gcloudbackup

import android.util.Log

// Logs the deep link state as seen from the calling thread
internal fun logDeepLinkState(): Int {
    Log.d("MainActivity", "\uD83D\uDD17 Ensuring deep link variables are visible on main thread")
    Log.d("MainActivity", "\uD83D\uDD17 notificationDeepLink: ${MainActivity.notificationDeepLink}")
    // Returns the byte count Log.d reports for the last line only; the first two results are
    // dropped.
    return Log.d("MainActivity", "\uD83D\uDD17 isLaunchedFromNotification: ${MainActivity.isLaunchedFromNotification}")
}
