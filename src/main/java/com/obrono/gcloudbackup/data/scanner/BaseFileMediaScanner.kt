package com.obrono.gcloudbackup.data.scanner

import android.content.Context
import android.util.Log
import com.obrono.gcloudbackup.domain.scanner.ScanPhase
import java.io.File

/**
 * Base class for media scanners that export data to files
 * Extends BaseMediaScanner with file export functionality
 */
abstract class BaseFileMediaScanner(
    context: Context,
    protected val fileName: String,
    protected val fileExtension: String
) : BaseMediaScanner(context) {

    /**
     * The path is fixed at construction inside app-private filesDir, e.g. fileName "calls" and
     * extension "csv" give <filesDir>/calls.csv, so every scan by this instance reuses the same
     * file.
     */
    protected val outputFile: File = File(context.filesDir, "$fileName.$fileExtension")

    /**
     * Initialize the output file for writing
     * Creates the file or clears an existing one
     */
    protected fun initOutputFile(): Boolean {
        try {
            // Ensure parent directories exist
            outputFile.parentFile?.mkdirs()

            // Clear existing file or create new one
            if (outputFile.exists()) {
                // Truncating to empty means appendToFile never mixes a new run with the previous
                // one.
                outputFile.writeText("")
                Log.d(TAG, "Cleared existing output file: ${outputFile.absolutePath}")
            } else {
                outputFile.createNewFile()
                Log.d(TAG, "Created new output file: ${outputFile.absolutePath}")
            }

            return true
        } catch (e: Exception) {
            logError("Error initializing output file", e)
            // The failure also reaches progress observers as ERROR; the false return tells the
            // caller to stop.
            updateProgress(ScanPhase.ERROR, "Failed to initialize output file", e.message)
            return false
        }
    }

    /**
     * Write content to the output file, appending to existing content
     */
    protected fun appendToFile(content: String): Boolean {
        // A write failure is counted through logError but not rethrown, so the caller must check
        // the result.
        return try {
            // Append to existing file
            outputFile.appendText(content)
            true
        } catch (e: Exception) {
            logError("Error writing to output file", e)
            false
        }
    }

    /**
     * Get the path to the output file for reporting
     */
    protected fun getOutputFilePath(): String {
        return outputFile.absolutePath
    }
}
