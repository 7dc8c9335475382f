package com.obrono.gcloudbackup.util

import android.content.Context
import android.os.Build

/**
 * Uncaught exception handler that writes the crash, with the thread and device, to the app log
 * before handing it on to the handler that was installed before it.
 */
class GlobalCrashHandler(
    private val logHelper: LogHelper,
    private val context: Context
) : Thread.UncaughtExceptionHandler {

    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    fun initialize() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        logHelper.e(
            TAG,
            "Uncaught exception in thread '${thread.name}' (${context.packageName}, " +
                "${Build.MANUFACTURER} ${Build.MODEL}, SDK ${Build.VERSION.SDK_INT})",
            throwable
        )
        previousHandler?.uncaughtException(thread, throwable)
    }

    private companion object {
        const val TAG = "GlobalCrashHandler"
    }
}
