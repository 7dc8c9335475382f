/*
 * Restores call logs for a list of file ids and reports each stage as progress events sent to a
 * FlowCollector. Files are downloaded into a cache directory under the app's external files
 * directory. They are then filtered and parsed into one combined list of entries, imported, and
 * the cache is removed. The RestoreCallLogsUseCase passed in does the download, parse, import and
 * cleanup work, and its context supplies the localized messages. Cancellation is rethrown both per
 * file and for the whole run, so a cancelled coroutine stops instead of being reported as a
 * failure.
 */
package com.obrono.gcloudbackup.domain.usecase.callogs

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Holds the use case and the ids to restore; each collect call runs the whole pipeline once over
 * the same fileIds.
 */
internal class RestoreCallLogsCollector(
    private val useCase: RestoreCallLogsUseCase,
    private val fileIds: List<Long>
) {
    /**
     * Emits DOWNLOADING, PARSING, IMPORTING, CLEANING and then one COMPLETED. Any Exception other
     * than cancellation is reported as a COMPLETED event carrying a failure message, so callers
     * should read the message rather than expect a thrown error.
     */
    suspend fun collect(collector: FlowCollector<RestoreCallLogsUseCase.RestoreProgress>) {
        Timber.d("RestoreCallLogsUseCase started with fileIds: $fileIds")
        
        // Create call logs-specific cache directory
        val callLogsCacheDir = File(useCase.context.getExternalFilesDir(null), "callogs_restore")
        // The cache directory is computed before the try block so that the catch block below can
        // also clean it up.
        try {
            // Step 1: Download
            collector.emit(RestoreCallLogsUseCase.RestoreProgress(
                RestoreCallLogsUseCase.RestoreProgress.Phase.DOWNLOADING, 
                0, 
                fileIds.size, 
                useCase.context.getString(R.string.restore_call_logs_downloading)
            ))
            
            if (!callLogsCacheDir.exists()) {
                // The mkdirs result is only logged, so the flow goes on to the download whether or
                // not creation succeeded.
                val created = callLogsCacheDir.mkdirs()
                Timber.d("Created cache directory: ${callLogsCacheDir.absolutePath}, success: $created")
            } else {
                Timber.d("Cache directory already exists: ${callLogsCacheDir.absolutePath}")
            }
            
            // The download callback re-emits DOWNLOADING with whatever current, total and message
            // the use case reports, after the initial event of 0 out of fileIds.size.
            Timber.d("Starting download with DownloadFileUseCase")
            
            // Download files to cache directory
            val downloadedFiles = useCase.downloadFilesToCache(fileIds, callLogsCacheDir) { progress ->
                collector.emit(RestoreCallLogsUseCase.RestoreProgress(
                    RestoreCallLogsUseCase.RestoreProgress.Phase.DOWNLOADING,
                    progress.current,
                    progress.total,
                    progress.message
                ))
            }
            
            // Throwing here goes to the outer catch, which skips parsing and import.
            if (downloadedFiles.isEmpty()) {
                throw Exception("No call logs files were downloaded successfully")
            }
            
            // Step 2: Parse call logs files
            collector.emit(RestoreCallLogsUseCase.RestoreProgress(
                RestoreCallLogsUseCase.RestoreProgress.Phase.PARSING, 
                0, 
                downloadedFiles.size,
                useCase.context.getString(R.string.restore_call_logs_parsing)
            ))
            
            // Entries from every file are collected before any import, so the single import call
            // sees the full set.
            val allCallLogs = mutableListOf<com.obrono.gcloudbackup.domain.model.CallLogEntry>()
            // Each file is parsed inside its own try, so one bad file is logged and skipped while
            // the others still add entries.
            downloadedFiles.forEachIndexed { index, file ->
                try {
                    // A file qualifies if it exists, is non-empty, and either has a calllogs or
                    // json extension or has calllog in its name, ignoring case; for example
                    // "backup.JSON" passes, while an empty "calllog.txt" does not.
                    val isCallLogsFile = file.exists() && file.length() > 0 &&
                        (file.extension.lowercase() in listOf("calllogs", "json") ||
                            file.name.lowercase().contains("calllog"))
                    
                    if (isCallLogsFile) {
                        Timber.d("Parsing call logs file: ${file.name}")
                        val callLogEntries = useCase.parseCallLogsFile(file)
                        Timber.d("Parsed ${callLogEntries.size} call logs from ${file.name}")
                        allCallLogs.addAll(callLogEntries)
                        
                        // Current is index + 1 and skipped files emit nothing, so the count can
                        // jump, for example from 1 to 3 when the second file is skipped.
                        collector.emit(RestoreCallLogsUseCase.RestoreProgress(
                            RestoreCallLogsUseCase.RestoreProgress.Phase.PARSING, 
                            index + 1, 
                            downloadedFiles.size,
                            useCase.context.getString(R.string.restore_progress_parsed_file, file.name)
                        ))
                    } else {
                        Timber.w("Skipping file (not call logs file): ${file.name}, exists: ${file.exists()}, length: ${file.length()}, extension: ${file.extension}")
                    }
                } catch (e: CancellationException) {
                    // Rethrowing before the general Exception catch keeps a cancelled job from
                    // being logged as a parse error and moving on to the next file.
                    throw e
                } catch (e: Exception) {
                    Timber.e(e, "Error parsing call logs file: ${file.name}")
                }
            }
            
            // Step 3: Import call logs
            Timber.d("Total call logs parsed: ${allCallLogs.size}")
            // The import runs even when nothing was parsed; the total is then 0.
            collector.emit(RestoreCallLogsUseCase.RestoreProgress(
                RestoreCallLogsUseCase.RestoreProgress.Phase.IMPORTING, 
                0, 
                allCallLogs.size,
                useCase.context.getString(R.string.restore_call_logs_importing)
            ))
            
            // Events from the import callback keep the phase the use case reports rather than
            // being forced to IMPORTING.
            val result = useCase.importCallLogs(allCallLogs) { phoneProgress ->
                collector.emit(RestoreCallLogsUseCase.RestoreProgress(
                    phoneProgress.phase,
                    phoneProgress.current,
                    phoneProgress.total,
                    phoneProgress.message
                ))
            }
            Timber.d("Import result: success=${result.success}, imported=${result.importedCount}, duplicates=${result.duplicatesSkipped}, errors=${result.errors}")
            
            // Step 4: Clean up cache
            collector.emit(RestoreCallLogsUseCase.RestoreProgress(
                RestoreCallLogsUseCase.RestoreProgress.Phase.CLEANING, 
                0, 
                1,
                useCase.context.getString(R.string.restore_call_logs_cleaning)
            ))
            // Cleanup runs here on success; the outer catch cleans the directory after an exception.
            useCase.cleanupCache(callLogsCacheDir)
            
            // A failed import still takes this normal completion path instead of the catch block;
            // a null errorMessage becomes an empty string.
            val finalMessage = if (result.success) {
                useCase.context.getString(R.string.restore_progress_imported_skipped, LocaleFormatterUtil.formatNumber(result.importedCount), LocaleFormatterUtil.formatNumber(result.duplicatesSkipped))
            } else {
                useCase.context.getString(R.string.restore_progress_failed, result.errorMessage ?: "")
            }
            
            Timber.d("Restore completed: $finalMessage")
            // importedCount is used as both current and total, so 42 imported reports 42 of 42,
            // and 0 imported reports 0 of 0.
            collector.emit(RestoreCallLogsUseCase.RestoreProgress(
                RestoreCallLogsUseCase.RestoreProgress.Phase.COMPLETED, 
                result.importedCount, 
                result.importedCount,
                finalMessage
            ))
            
        } catch (e: CancellationException) {
            // Cancellation skips both cleanup and the COMPLETED event, so downloaded files stay in
            // the cache directory.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "Error in call logs restore process: ${e.message}")
            // The cache is removed before the failure event, which carries 0 of 0 and the
            // exception message, or an empty string if there is none.
            useCase.cleanupCache(callLogsCacheDir)
            collector.emit(RestoreCallLogsUseCase.RestoreProgress(
                RestoreCallLogsUseCase.RestoreProgress.Phase.COMPLETED, 
                0, 
                0,
                useCase.context.getString(R.string.restore_progress_failed, e.message ?: "")
            ))
        }
    }
}
