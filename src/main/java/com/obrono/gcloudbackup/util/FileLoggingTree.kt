/*
 * Bridges Timber to LogHelper: each call that passes isLoggable has its Android priority mapped to
 * one of four LogHelper levels and is then sent with its tag, message and throwable to the
 * matching LogHelper method.
 */
package com.obrono.gcloudbackup.util

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

/**
 * Timber Tree implementation that forwards logs to LogHelper
 * for file-based logging capabilities
 */
@Singleton
class FileLoggingTree @Inject constructor(
    private val logHelper: LogHelper
) : Timber.Tree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val logLevel = when (priority) {
            // isLoggable filters out VERBOSE and DEBUG, so Timber's normal path never reaches
            // these two branches.
            Log.VERBOSE -> LogHelper.LogLevel.DEBUG
            Log.DEBUG -> LogHelper.LogLevel.DEBUG
            Log.INFO -> LogHelper.LogLevel.INFO
            Log.WARN -> LogHelper.LogLevel.WARN
            Log.ERROR -> LogHelper.LogLevel.ERROR
            Log.ASSERT -> LogHelper.LogLevel.ERROR
            else -> LogHelper.LogLevel.INFO
        }
        
        // A null tag becomes a fixed label, so LogHelper never receives a null tag.
        val logTag = tag ?: "Timber"
        
        when (logLevel) {
            LogHelper.LogLevel.DEBUG -> logHelper.d(logTag, message, t)
            LogHelper.LogLevel.INFO -> logHelper.i(logTag, message, t)
            LogHelper.LogLevel.WARN -> logHelper.w(logTag, message, t)
            LogHelper.LogLevel.ERROR -> logHelper.e(logTag, message, t)
        }
    }

    override fun isLoggable(tag: String?, priority: Int): Boolean {
        // Only info and higher priorities are forwarded to LogHelper
        return priority > Log.DEBUG
    }
}
