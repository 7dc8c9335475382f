package com.obrono.gcloudbackup.domain.usecase.messages

import android.Manifest
import android.content.pm.PackageManager
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.messages.RestoreMessagesUseCase.RestoreProgress
import com.obrono.gcloudbackup.domain.usecase.messages.RestoreMessagesUseCase.RestoreResult
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import timber.log.Timber

internal suspend operator fun RestoreMessagesUseCase.invoke(fileIds: List<Long>): Flow<RestoreProgress> = flow {
        Timber.d("RestoreMessagesUseCase started with fileIds: $fileIds")
        // Create cache directory in external files directory
        val cacheDir = File(context.getExternalFilesDir(null), "messages_restore")
        
        try {
            emit(
                RestoreProgress(
                    RestoreProgress.Phase.DOWNLOADING,
                    current = 0,
                    total = fileIds.size,
                    message = context.getString(R.string.restore_progress_downloading)
                )
            )
            
            if (!cacheDir.exists()) {
                val created = cacheDir.mkdirs()
                Timber.d("Created cache directory: ${cacheDir.absolutePath}, success: $created")
            } else {
                Timber.d("Cache directory already exists: ${cacheDir.absolutePath}")
            }

            // Download all files into the cache directory
            Timber.d("Starting download with DownloadFileUseCase")
            val downloadedFiles = downloadFilesToCache(fileIds, cacheDir) { progress -> emit(progress) }

            if (downloadedFiles.isEmpty()) {
                Timber.e("No files were downloaded successfully")
                val error = context.getString(R.string.restore_progress_no_files_downloaded)
                emit(RestoreProgress(RestoreProgress.Phase.COMPLETED, current = 0, total = 0, message = error))
                return@flow
            }

            // Check SMS read permission
            val hasSms = context.checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
            Timber.d("Permission check - READ_SMS: $hasSms")

            if (!hasSms) {
                Timber.e("Missing required permission - READ_SMS: $hasSms")
                val error = context.getString(R.string.restore_progress_failed_permission_sms)
                emit(RestoreProgress(RestoreProgress.Phase.COMPLETED, current = 0, total = 1, message = error))
                return@flow
            }

            // Get existing messages for duplicate detection
            val contentResolver = context.contentResolver

            // Try to get existing messages for duplicate detection, but continue if it fails
            val existingMessages = try {
                emit(RestoreProgress(RestoreProgress.Phase.PARSING, current = 0, total = 1, message = context.getString(R.string.restore_progress_parsing)))
                getExistingMessages(contentResolver)
            } catch (se: SecurityException) {
                Timber.e(se, "SecurityException when accessing messages - Permission denied")
                val msg = context.getString(R.string.restore_progress_failed, "Permission denied: ${se.message}")
                emit(RestoreProgress(RestoreProgress.Phase.COMPLETED, current = 0, total = 0, message = msg))
                return@flow
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.w(e, "Could not get existing messages for duplicate detection, continuing without")
                emptySet()
            }

            Timber.d("Found ${existingMessages.size} existing messages for duplicate detection")

            var totalImported = 0
            var totalDuplicates = 0
            var totalErrors = 0

            // Process each downloaded file
            emit(RestoreProgress(RestoreProgress.Phase.IMPORTING, current = 0, total = downloadedFiles.size, message = context.getString(R.string.restore_progress_importing)))
            downloadedFiles.forEachIndexed { _, file ->
                try {
                    // Only process non-empty messages files
                    val isMessagesFile = file.exists() && file.length() > 0 &&
                            (file.extension.lowercase() in listOf("messages", "json") || 
                                    file.name.lowercase().contains("message"))
                    
                    if (isMessagesFile) {
                        Timber.d("Processing messages file with streaming: ${file.name}, size: ${file.length()} bytes")
                        val result = parseAndImportMessagesStreaming(
                            file = file,
                            existingMessages = existingMessages,
                            onProgress = { progress -> emit(progress) }
                        )
                        totalImported += result.importedCount
                        totalDuplicates += result.duplicatesSkipped
                        totalErrors += result.errors
                        
                        Timber.d("File ${file.name} processed: imported=${result.importedCount}, duplicates=${result.duplicatesSkipped}, errors=${result.errors}")
                    } else {
                        Timber.w("Skipping file (not messages file): ${file.name}, exists: ${file.exists()}, length: ${file.length()}, extension: ${file.extension}")
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Timber.e(e, "Error processing messages file: ${file.name}")
                    totalErrors++
                }
            }
            
            Timber.d("All files processed - Total imported: $totalImported, duplicates: $totalDuplicates, errors: $totalErrors")

            val result = RestoreResult(
                success = totalErrors == 0 || totalImported > 0,
                importedCount = totalImported,
                duplicatesSkipped = totalDuplicates,
                errors = totalErrors
            )
            
            Timber.d("Import result: success=${result.success}, imported=${result.importedCount}, duplicates=${result.duplicatesSkipped}, errors=${result.errors}")

            // Clean up cache directory
            emit(RestoreProgress(RestoreProgress.Phase.CLEANING, current = 0, total = 1, message = context.getString(R.string.restore_progress_cleaning)))
            cleanupCache(cacheDir)

            val msg = if (result.success) {
                val importedFormatted = LocaleFormatterUtil.formatNumber(result.importedCount)
                val skippedFormatted = LocaleFormatterUtil.formatNumber(result.duplicatesSkipped)
                context.getString(R.string.restore_progress_imported_skipped, importedFormatted, skippedFormatted)
            } else {
                context.getString(R.string.restore_progress_failed, result.errorMessage ?: "")
            }
            
            Timber.d("Restore completed: $msg")
            emit(RestoreProgress(RestoreProgress.Phase.COMPLETED, current = result.importedCount, total = result.importedCount, message = msg))

        } finally {
            cleanupCache(cacheDir)
        }
    }.catch { e ->
            Timber.e(e, "Error in messages restore process: ${e.message}")
            emit(RestoreProgress(RestoreProgress.Phase.COMPLETED, current = 0, total = 0, message = context.getString(R.string.restore_progress_failed, e.message ?: "")))
        }
