/*
 * Packs each file LogHelper returns into one timestamped zip in the app cache's log_archives
 * folder and reports the outcome as an ArchiveResult. archiveLogs works on the IO dispatcher: it
 * lists the logs, creates the folder, streams each file into its own entry, measures the zip, then
 * deletes older archives so only the three newest remain. A failure on one log is logged and
 * skipped, and any other exception becomes Failed.
 */
package com.obrono.gcloudbackup.domain.usecase.settings

import android.content.Context
import com.obrono.gcloudbackup.util.LogHelper
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class ArchiveLogFilesUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val logHelper: LogHelper
) {
    
    /**
     * Names have second precision, so two archives made within the same second share a name and
     * the later one overwrites the earlier file.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault())
    
    suspend fun archiveLogs(): ArchiveResult = withContext(Dispatchers.IO) {
        try {
            val logFiles = logHelper.getAllLogFiles()
            
            // An empty list returns before any folder or zip is made.
            if (logFiles.isEmpty()) {
                return@withContext ArchiveResult.NoLogsFound
            }
            
            val timestamp = dateFormat.format(Date())
            val archiveName = "gcloud_logs_$timestamp.zip"
            val archiveDir = File(context.cacheDir, "log_archives")
            
            if (!archiveDir.exists()) {
                // If the folder still cannot be made, opening the output stream below throws and
                // the outer catch returns Failed.
                archiveDir.mkdirs()
            }
            
            val archiveFile = File(archiveDir, archiveName)
            
            Timber.i("ArchiveLogFilesUseCase: Creating archive with ${logFiles.size} log files")
            
            ZipOutputStream(FileOutputStream(archiveFile)).use { zipOut ->
                logFiles.forEach { logFile ->
                    try {
                        // Entries use the bare file name, so a second log with the same name makes
                        // putNextEntry throw, and the inner catch skips it.
                        val entry = ZipEntry(logFile.name)
                        entry.time = logFile.lastModified()
                        zipOut.putNextEntry(entry)
                        
                        FileInputStream(logFile).use { fileIn ->
                            fileIn.copyTo(zipOut)
                        }
                        
                        zipOut.closeEntry()
                        Timber.v("ArchiveLogFilesUseCase: Added ${logFile.name} to archive")
                    } catch (e: Exception) {
                        // Catching here lets the remaining logs still go in, so Success can hold
                        // fewer entries than logFiles.
                        Timber.w("ArchiveLogFilesUseCase: Failed to add ${logFile.name} to archive: ${e.message}")
                    }
                }
            }
            
            // The length is read after use has closed the stream, so it includes the zip's central
            // directory.
            val archiveSize = archiveFile.length()
            Timber.i("ArchiveLogFilesUseCase: Successfully created archive: ${archiveFile.name} (${formatFileSize(archiveSize)})")
            
            // Clean up old archives (keep only last 3)
            cleanupOldArchives(archiveDir)
            
            ArchiveResult.Success(archiveFile, archiveSize)
        } catch (e: Exception) {
            Timber.e(e, "ArchiveLogFilesUseCase: Failed to create log archive")
            ArchiveResult.Failed(e.message ?: "Unknown error")
        }
    }
    
    private fun cleanupOldArchives(archiveDir: File) {
        try {
            // Archives are sorted newest first and a null listing ends cleanup quietly; with five
            // archives, the first three are kept and the two oldest are deleted.
            val archives = archiveDir.listFiles { file ->
                file.isFile && file.name.startsWith("gcloud_logs_") && file.name.endsWith(".zip")
            }?.toList()?.sortedByDescending { it.lastModified() } ?: return
            
            // Keep only the 3 most recent archives
            archives.drop(3).forEach { oldArchive ->
                try {
                    if (oldArchive.delete()) {
                        Timber.d("ArchiveLogFilesUseCase: Cleaned up old archive: ${oldArchive.name}")
                    }
                } catch (e: Exception) {
                    Timber.w("ArchiveLogFilesUseCase: Failed to delete old archive ${oldArchive.name}: ${e.message}")
                }
            }
        } catch (e: Exception) {
            Timber.w("ArchiveLogFilesUseCase: Failed to cleanup old archives: ${e.message}")
        }
    }
    
    private fun formatFileSize(bytes: Long): String {
        return when {
            bytes < 1024 -> "$bytes B"
            // Integer division truncates, so 1536 bytes gives "1 KB", while 1572864 bytes gives
            // "1.5 MB".
            bytes < 1024 * 1024 -> "${bytes / 1024} KB"
            else -> "${"%.1f".format(bytes / (1024.0 * 1024.0))} MB"
        }
    }
}
