@file:JvmName("ExtensionKt")

package com.obrono.gcloudbackup.application.common

import android.os.Environment

import com.obrono.gcloudbackup.util.LocaleFormatterUtil

import java.io.File

import kotlin.math.log2
import kotlin.math.pow

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Null and every value other than 1 give false.
 */
fun Int?.toBoolean(): Boolean {
    return this == 1 // Returns true if the value is 1, otherwise false
}

/**
 * Formats a file size (in bytes) into a human-readable string with appropriate units.
 */
fun Long.formatStorageSize(): String {
    // Zero and negative sizes both show as 0 KB, not 0 B.
    if (this <= 0) return "${LocaleFormatterUtil.formatNumber(0)} KB"

    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    // Example: 1536 bytes gives log2(1536)/10 ≈ 1.06, so digitGroups is 1 (KB) and size is 1.5,
    // shown as "1.5 KB". Sizes beyond TB stay in TB.
    val digitGroups = (log2(this.toDouble()) / log2(1024.0)).toInt().coerceAtMost(units.size - 1)
    val size = this / 1024.0.pow(digitGroups.toDouble())

    // Fractions under 0.01 count as whole: 1,049,000 bytes is about 1.0004 MB and shows as "1 MB".
    return if (size - size.toLong() < 0.01) {
        // Whole number: no decimals needed
        "${LocaleFormatterUtil.formatNumber(size.toLong())} ${units[digitGroups]}"
    } else {
        // Has decimal part: show 1 decimal place max
        "${LocaleFormatterUtil.formatDecimal(size, 1)} ${units[digitGroups]}"
    }
}

/**
 * Formats a file size (in bytes) into a human-readable string with appropriate units.
 */
fun Float.formatStorageSize(): String {
    if (this <= 0) return "${LocaleFormatterUtil.formatNumber(0)} KB"

    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    val digitGroups = (log2(this.toDouble()) / log2(1024.0)).toInt().coerceAtMost(units.size - 1)
    val size = this / 1024.0.pow(digitGroups.toDouble())

    return if (size - size.toLong() < 0.01) {
        // Whole number: no decimals needed
        "${LocaleFormatterUtil.formatNumber(size.toLong())} ${units[digitGroups]}"
    } else {
        // Has meaningful decimal part: show 1 decimal place
        "${LocaleFormatterUtil.formatDecimal(size, 1)} ${units[digitGroups]}"
    }
}

suspend fun String.convertServerPathToLocalPath(): String {
    return withContext(Dispatchers.IO) { // Run on background thread

        val pathParts = split("/").toMutableList()

        // Drop the leading "0" part
        if (startsWith("0")) pathParts.removeAt(0) // Remove "0"

        val storageDirectories = getExternalStorageDirectories() // List of available storages

        // After the drop, the first segment selects storage: "1" maps to the primary external
        // root, anything else to the second directory found.
        if (storageDirectories.size > 1) {
            // Multi-storage case (SD card available)
            pathParts[0] = if (pathParts[0] != "1") storageDirectories[1] else Environment.getExternalStorageDirectory().absolutePath
        } else {
            // Single storage case
            pathParts[0] = Environment.getExternalStorageDirectory().absolutePath
        }
        // Drops the segment after the root, e.g. "0/1/x/a.jpg" becomes "<external root>/a.jpg".
        // Fewer than two segments here throws.
        pathParts.removeAt(1)

        // Reconstruct the final path
        pathParts.joinToString("/")
    }
}

// Helper to detect all available storage directories (Internal & SD Card)
private fun getExternalStorageDirectories(): List<String> {
    val storage = mutableListOf<String>()
    val internalStorage = Environment.getExternalStorageDirectory().absolutePath
    storage.add(internalStorage) // Always add internal storage

    // Look for mounted SD card storage
    val storageDir = File("/storage")
    // listFiles returns null when /storage is unreadable, leaving only internal storage.
    storageDir.listFiles()?.forEach { file ->
        val path = file.absolutePath
        if (path != internalStorage && file.isDirectory && file.canRead()) {
            storage.add(path) // Add detected SD card paths
        }
    }
    return storage
}

/**
 * Normalize and compare two file paths.
 * Normalization converts backslashes to forward slashes, removes double slashes,
 * and converts to lowercase for consistent comparison.
 */
fun String.normalizeFilePath(): String {
    // One replace pass turns "///" into "//", so runs of three or more slashes stay doubled.
    return this.lowercase()
        .replace("\\", "/")
        .replace("//", "/")
}

fun String.isEquivalentPath(other: String): Boolean {
    return normalizeFilePath() == other.normalizeFilePath()
}

/**
 * 1_073_741_824 is 1024³; the bound is inclusive.
 */
fun Double.isFreePlan(): Boolean = this <= 1_073_741_824.0

fun Boolean.toInt(): Int {
    return if (this) 1 else 0
}
