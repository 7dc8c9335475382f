package com.obrono.gcloudbackup.util

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Helper class for handling app logging to file and Logcat.
 * Provides file rotation, cleanup, and structured logging with timestamps.
 */
@Singleton
class LogHelper @Inject constructor(
    @ApplicationContext private val context: Context
) {

    companion object {
        private const val LOG_FILE_PREFIX = "gcloud_app_"
        private const val LOG_FILE_EXTENSION = ".log"
        private const val MAX_FILE_SIZE_BYTES = 5 * 1024 * 1024 // 5MB
        private const val MAX_LOG_FILES = 4 // Keep 4 files total
        private const val LOG_RETENTION_DAYS = 7
        private const val DATE_FORMAT_FILE = "yyyy-MM-dd"
        private const val DATE_FORMAT_LOG = "yyyy-MM-dd HH:mm:ss"
    }

    /**
     * Created on first use. noBackupFilesDir is excluded from Android auto backup, so logs stay on
     * the device.
     */
    private val logDir by lazy {
        // Logs live in noBackupFilesDir/logs
        val securitylegacyDir = File(context.noBackupFilesDir, "logs")
        if (!securitylegacyDir.exists()) {
            securitylegacyDir.mkdirs()
        }
        securitylegacyDir
    }
    private val fileDateFormat = SimpleDateFormat(DATE_FORMAT_FILE, Locale.getDefault())
    private val logDateFormat = SimpleDateFormat(DATE_FORMAT_LOG, Locale.getDefault())

    // Mutex to synchronize writes across all threads
    private val writeMutex = Mutex()

    // Coroutine scope for async operations
    private val logScope = CoroutineScope(Dispatchers.IO)

    enum class LogLevel(val value: String, val priority: Int) {
        DEBUG("DEBUG", Log.DEBUG),
        INFO("INFO", Log.INFO),
        WARN("WARN", Log.WARN),
        ERROR("ERROR", Log.ERROR)
    }

    init {
        // Clean up old logs on initialization
        cleanupOldLogFiles()
    }

    /**
     * Log debug message to both Logcat and file
     */
    fun d(tag: String, message: String, throwable: Throwable? = null) {
        log(LogLevel.DEBUG, tag, message, throwable)
    }

    /**
     * Log info message to both Logcat and file
     */
    fun i(tag: String, message: String, throwable: Throwable? = null) {
        log(LogLevel.INFO, tag, message, throwable)
    }

    /**
     * Log warning message to both Logcat and file
     */
    fun w(tag: String, message: String, throwable: Throwable? = null) {
        log(LogLevel.WARN, tag, message, throwable)
    }

    /**
     * Log error message to both Logcat and file
     */
    fun e(tag: String, message: String, throwable: Throwable? = null) {
        log(LogLevel.ERROR, tag, message, throwable)
    }

    /**
     * Core logging function that writes to both Logcat and file
     * Writes are synchronized across all threads using mutex and performed asynchronously
     */
    private fun log(level: LogLevel, tag: String, message: String, throwable: Throwable?) {
        // First, log to Logcat (synchronous, fast)
        when (level) {
            LogLevel.DEBUG -> if (throwable != null) Log.d(tag, message, throwable) else Log.d(tag, message)
            LogLevel.INFO -> if (throwable != null) Log.i(tag, message, throwable) else Log.i(tag, message)
            LogLevel.WARN -> if (throwable != null) Log.w(tag, message, throwable) else Log.w(tag, message)
            LogLevel.ERROR -> if (throwable != null) Log.e(tag, message, throwable) else Log.e(tag, message)
        }

        // Then, write to file asynchronously with mutex synchronization
        logScope.launch {
            writeToFile(level, tag, message, throwable)
        }
    }

    /**
     * Writes log entry to file with synchronization
     */
    private suspend fun writeToFile(level: LogLevel, tag: String, message: String, throwable: Throwable?) = writeMutex.withLock {
        try {
            // Check if we need to rotate the log file
            if (shouldRotateFile(getCurrentLogFile())) {
                rotateLogFile()
            }

            // The timestamp is taken when the queued write runs, not when log() was called.
            val timestamp = logDateFormat.format(Date())
            // Entry shape: "<timestamp> | WARN | Tag: text", then " | Exception: <message>" and
            // the stack trace on following lines when a throwable is given. Every entry ends with
            // a newline.
            val logEntry = buildString {
                append("$timestamp | ${level.value} | $tag: $message")
                if (throwable != null) {
                    append(" | Exception: ${throwable.message}")
                    append("\n")
                    append(Log.getStackTraceString(throwable))
                }
                append("\n")
            }

            // Append to current log file
            val currentLogFile = getCurrentLogFile()
            // Append mode creates the file when it is missing and never truncates an existing one.
            FileWriter(currentLogFile, true).use { writer ->
                writer.append(logEntry)
                writer.flush()
            }

        } catch (e: IOException) {
            // If file logging fails, at least we have Logcat
            Log.e("LogHelper", "Failed to write to log file", e)
        }
    }

    /**
     * Gets the current log file (one per day)
     */
    private fun getCurrentLogFile(): File {
        val today = fileDateFormat.format(Date())
        val fileName = "$LOG_FILE_PREFIX$today$LOG_FILE_EXTENSION"
        return File(logDir, fileName)
    }

    /**
     * Checks if the current log file should be rotated
     */
    private fun shouldRotateFile(file: File): Boolean {
        // A missing file needs no rotation; the next write creates it.
        if (!file.exists()) return false

        // Rotate if file is too large
        if (file.length() >= MAX_FILE_SIZE_BYTES) {
            return true
        }

        // Rotate if it's a new day
        val today = fileDateFormat.format(Date())
        val expectedFileName = "$LOG_FILE_PREFIX$today$LOG_FILE_EXTENSION"
        return file.name != expectedFileName
    }

    /**
     * Rotates the current log file
     */
    private fun rotateLogFile() {
        val currentFile = getCurrentLogFile()
        if (currentFile.exists()) {
            // Add timestamp to indicate rotation
            val rotatedTimestamp = SimpleDateFormat("HHmmss", Locale.getDefault()).format(Date())
            // The rotated name keeps the .log extension, for example
            // "gcloud_app_<day>_143005.log", so cleanup, export and size totals still include it.
            // The next write recreates today's plain file.
            val rotatedFileName = "${currentFile.nameWithoutExtension}_$rotatedTimestamp$LOG_FILE_EXTENSION"
            val rotatedFile = File(logDir, rotatedFileName)

            currentFile.renameTo(rotatedFile)
        }
    }

    /**
     * Removes old log files (keeps only last 4 files or 7 days worth)
     */
    private fun cleanupOldLogFiles() {
        // Runs asynchronously from init without taking writeMutex.
        logScope.launch {
            try {
                // listFiles returns null when the directory cannot be read; cleanup then stops
                // quietly.
                val logFiles = logDir.listFiles { file ->
                    file.isFile && file.name.endsWith(LOG_FILE_EXTENSION)
                } ?: return@launch

                // Sort by last modified, newest first
                val sortedFiles = logFiles.sortedByDescending { it.lastModified() }

                // Delete files that exceed the limit (keep only 4 newest files) or are too old
                val retentionCutoffTime = System.currentTimeMillis() - (LOG_RETENTION_DAYS * 24 * 60 * 60 * 1000L)

                // Files come newest first, so index 4 and beyond are the oldest. A file inside the
                // newest four is still deleted once it is older than the cutoff.
                sortedFiles.forEachIndexed { index, file ->
                    val shouldDelete = when {
                        // Exceeds file count limit (more than 4 files)
                        index >= MAX_LOG_FILES -> true
                        // Older than retention period (7 days)
                        file.lastModified() < retentionCutoffTime -> true
                        else -> false
                    }

                    if (shouldDelete) {
                        file.delete()
                        Log.d("LogHelper", "Deleted log file: ${file.name} (index: $index, age: ${System.currentTimeMillis() - file.lastModified()}ms)")
                    }
                }

                // Log cleanup results
                val remainingFiles = logDir.listFiles { file ->
                    file.isFile && file.name.endsWith(LOG_FILE_EXTENSION)
                }
                Log.d("LogHelper", "Log cleanup completed. Remaining files: ${remainingFiles?.size ?: 0}")

            } catch (e: Exception) {
                Log.e("LogHelper", "Error during log cleanup", e)
            }
        }
    }

    /**
     * Gets the latest log file for sharing/viewing
     */
    fun getLatestLogFile(): File? {
        // Newest by last-modified time; null when there are no log files or listing fails.
        return try {
            logDir.listFiles { file ->
                file.isFile && file.name.endsWith(LOG_FILE_EXTENSION)
            }?.sortedByDescending { it.lastModified() }?.firstOrNull()
        } catch (e: Exception) {
            Log.e("LogHelper", "Error getting latest log file", e)
            null
        }
    }

    /**
     * Gets all log files for export
     */
    fun getAllLogFiles(): List<File> {
        // Newest first; empty on any failure, never null.
        return try {
            logDir.listFiles { file ->
                file.isFile && file.name.endsWith(LOG_FILE_EXTENSION)
            }?.sortedByDescending { it.lastModified() }?.toList() ?: emptyList()
        } catch (e: Exception) {
            Log.e("LogHelper", "Error getting all log files", e)
            emptyList()
        }
    }

    /**
     * Gets the total size of all log files in bytes
     */
    fun getTotalLogSize(): Long {
        return try {
            getAllLogFiles().sumOf { it.length() }
        } catch (e: Exception) {
            Log.e("LogHelper", "Error calculating total log size", e)
            0L
        }
    }

    /**
     * Clears all log files
     */
    fun clearAllLogs() {
        // Returns before deletion finishes and does not take writeMutex.
        logScope.launch {
            try {
                logDir.listFiles()?.forEach { file ->
                    if (file.isFile && file.name.endsWith(LOG_FILE_EXTENSION)) {
                        file.delete()
                    }
                }
                Log.i("LogHelper", "All log files cleared")
            } catch (e: Exception) {
                Log.e("LogHelper", "Error clearing log files", e)
            }
        }
    }

    /**
     * Clears log files during logout for user privacy
     */
    suspend fun clearLogsOnLogout() {
        // Holding writeMutex keeps any file write from interleaving with deletion. Writes still
        // waiting on the lock run afterwards and start a fresh file for today.
        withContext(Dispatchers.IO) {
            writeMutex.withLock {
                try {
                    Log.d("LogHelper", "clearLogsOnLogout: Starting to clear log files")

                    val logFiles = getAllLogFiles()
                    // Counts only files whose delete returned true; a throwing delete counts as a
                    // failure and does not stop the rest.
                    val successCount = logFiles.count { file ->
                        try {
                            file.delete()
                        } catch (e: Exception) {
                            Log.w("LogHelper", "Failed to delete log file: ${file.name}", e)
                            false
                        }
                    }

                    Log.i("LogHelper", "Privacy cleanup: Deleted $successCount log files during user logout")
                    Log.d("LogHelper", "clearLogsOnLogout: Completed successfully")
                } catch (e: Exception) {
                    Log.e("LogHelper", "Error during logout log cleanup", e)
                }
            }
        }
    }
}
