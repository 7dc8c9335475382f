/*
 * Runs a contact restore as a cold flow of RestoreProgress values. It downloads the given backup
 * files into a cache folder, parses the contact files among them, imports the parsed vCards and
 * clears the cache. Each phase is announced through report, which wraps emit. The catch blocks use
 * report's recorded error to tell whether a failure began in the collector or in the restore work.
 * Cancellation ends with a CANCELLED value, and other errors end with a COMPLETED value that
 * carries a failure message, so collectors see a terminal phase instead of an exception.
 */
package com.obrono.gcloudbackup.domain.usecase.contacts

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.flow
import timber.log.Timber

/**
 * RestoreContactsUseCase - Downloads vCard(s) from backup and imports contacts
 */
suspend operator fun RestoreContactsUseCase.invoke(
    fileIds: List<Long>
) = flow {
    Timber.d("RestoreContactsUseCase started with fileIds: $fileIds")
    // The cache lives under the app's external files directory, in a fixed subfolder that each run
    // shares and that cleanupCache clears at the end.
    val cacheDir = File(context.getExternalFilesDir(null), "contact_restore")
    // This is set only when emit itself throws. An exception stored here came from the collector
    // rather than from the restore work.
    var downstreamError: Throwable? = null
    // report stores any throwable raised by emit and rethrows it. The later catch blocks then
    // rethrow that stored error instead of emitting more values into a collector that has already
    // failed.
    suspend fun report(progress: RestoreContactsUseCase.RestoreProgress) {
        try {
            emit(progress)
        } catch (t: Throwable) {
            downstreamError = t
            throw t
        }
    }
    try {
        // ensureActive throws CancellationException if the collecting coroutine's job is
        // cancelled, so the calls placed between phases stop the work at the next checkpoint.
        coroutineContext.ensureActive()
        report(
            RestoreContactsUseCase.RestoreProgress(
                phase = RestoreContactsUseCase.RestoreProgress.Phase.DOWNLOADING,
                current = 0,
                total = fileIds.size,
                message = context.getString(R.string.restore_contacts_downloading)
            )
        )
        // Create cache directory first
        if (!cacheDir.exists()) {
            // The result of mkdirs is only logged. A failure here does not stop the run, and the
            // download step then meets the missing folder.
            val created = cacheDir.mkdirs()
            Timber.d("Created cache directory: ${cacheDir.absolutePath}, success: $created")
        } else {
            Timber.d("Cache directory already exists: ${cacheDir.absolutePath}")
        }
        // Download all vCard files
        coroutineContext.ensureActive()
        Timber.d("Starting download with DownloadFileUseCase")
        // The percentage callback only logs. The collector gets no progress values during the
        // download phase.
        val downloadedFiles = downloadFilesToCache(fileIds, cacheDir) { percentage ->
            Timber.d("Download progress: $percentage%")
        }
        coroutineContext.ensureActive()
        // With no files downloaded, the flow ends with a 0/0 COMPLETED value and skips the
        // parsing, import and cleanup steps.
        if (downloadedFiles.isEmpty()) {
            Timber.e("No files were downloaded successfully")
            report(
                RestoreContactsUseCase.RestoreProgress(
                    phase = RestoreContactsUseCase.RestoreProgress.Phase.COMPLETED,
                    current = 0,
                    total = 0,
                    message = context.getString(R.string.restore_progress_no_files_downloaded)
                )
            )
            return@flow
        }
        Timber.d("Downloaded files count: ${downloadedFiles.size}")
        downloadedFiles.forEachIndexed { index, file ->
            Timber.d("Downloaded file $index: ${file.name} - exists: ${file.exists()}, isFile: ${file.isFile}, isDirectory: ${file.isDirectory}, length: ${file.length()} bytes, path: ${file.absolutePath}")
        }
        coroutineContext.ensureActive()
        // Parse vCard files into vCard objects with progress during parse
        report(
            RestoreContactsUseCase.RestoreProgress(
                phase = RestoreContactsUseCase.RestoreProgress.Phase.PARSING,
                current = 0,
                total = downloadedFiles.size,
                message = context.getString(R.string.restore_contacts_parsing)
            )
        )
        val allVCards = mutableListOf<RestoreContactsUseCase.VCard>()
        // These are compared with the file's extension after lowercasing, so "Backup.VCF" matches
        // "vcf".
        val supportedContactExtensions = listOf("vcf", "vcard", "contacts")
        downloadedFiles.forEachIndexed { index, vCardFile ->
            coroutineContext.ensureActive()
            try {
                val fileName = vCardFile.name
                // A file must exist, be a regular file and be non-empty. It must also have a
                // listed extension, or have a name containing "contact" other than exactly
                // "contact_restore". For example, "all.vcf" and "my_contacts.txt" are parsed,
                // while "notes.txt" and an empty "a.vcf" are skipped.
                val isSupported = vCardFile.exists() && vCardFile.isFile && vCardFile.length() > 0 &&
                        (supportedContactExtensions.contains(vCardFile.extension.lowercase()) ||
                                (fileName.lowercase().contains("contact") && !fileName.equals("contact_restore", ignoreCase = true)))

                if (isSupported) {
                    Timber.d("Parsing contact file: ${vCardFile.name}, size: ${vCardFile.length()} bytes")
                    coroutineContext.ensureActive()
                    // Use streaming parser
                    Timber.d("Using streaming parser for file (${vCardFile.length()} bytes)")
                    // All vCards from every file are collected in memory before any import starts.
                    val vCards = parseVCardFileStreaming(vCardFile)
                    coroutineContext.ensureActive()
                    Timber.d("Parsed ${vCards.size} vCards from ${vCardFile.name}")
                    allVCards.addAll(vCards)
                    // current counts files looked at, skipped ones included. If the second of
                    // three files parses, the value sent is 2 of 3.
                    report(
                        RestoreContactsUseCase.RestoreProgress(
                            phase = RestoreContactsUseCase.RestoreProgress.Phase.PARSING,
                            current = index + 1,
                            total = downloadedFiles.size,
                            message = context.getString(R.string.restore_progress_parsed_file, vCardFile.name)
                        )
                    )
                } else {
                    Timber.w("Skipping file (not contact file): ${vCardFile.name}, exists: ${vCardFile.exists()}, isFile: ${vCardFile.isFile}, length: ${vCardFile.length()}, extension: ${vCardFile.extension}")
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that the per-file catch below does not swallow it as
                // a parse error.
                throw e
            } catch (e: Exception) {
                // A failed parse is logged and the loop moves on to the next file. If the
                // exception came from the collector's emit, it is rethrown instead.
                downstreamError?.let { throw it }
                Timber.e(e, "Error parsing contact file: ${vCardFile.name}")
            }
        }
        Timber.d("Total vCards parsed: ${allVCards.size}")
        coroutineContext.ensureActive()
        // Import contacts to device
        report(
            RestoreContactsUseCase.RestoreProgress(
                phase = RestoreContactsUseCase.RestoreProgress.Phase.IMPORTING,
                current = 0,
                total = allVCards.size,
                message = context.getString(R.string.restore_contacts_importing)
            )
        )
        // The import's progress callback is ignored. The collector sees only the IMPORTING start
        // value and then the final result.
        val restoreResult = importContacts(allVCards) { _ ->
        }
        Timber.d("Import result: success=${restoreResult.success}, imported=${restoreResult.importedCount}, duplicates=${restoreResult.duplicatesSkipped}, errors=${restoreResult.errors}")
        // Clean up cache
        report(
            RestoreContactsUseCase.RestoreProgress(
                phase = RestoreContactsUseCase.RestoreProgress.Phase.CLEANING,
                current = 0,
                total = 1,
                message = context.getString(R.string.restore_contacts_cleaning)
            )
        )
        // On success, the cache is cleared here before the final COMPLETED value is sent.
        cleanupCache(cacheDir)
        val resultMessage = if (restoreResult.success) {
            val imported = restoreResult.importedCount
            val skipped = restoreResult.duplicatesSkipped
            context.getString(
                R.string.restore_progress_imported_skipped,
                LocaleFormatterUtil.formatNumber(imported),
                LocaleFormatterUtil.formatNumber(skipped)
            )
        } else {
            // A null errorMessage is formatted as an empty string inside the failure text.
            context.getString(R.string.restore_progress_failed, restoreResult.errorMessage ?: "")
        }
        Timber.d("Restore completed: $resultMessage")
        // current and total are both importedCount. For example, 12 imported gives 12/12, and a
        // failed import with 0 imported gives 0/0.
        report(
            RestoreContactsUseCase.RestoreProgress(
                phase = RestoreContactsUseCase.RestoreProgress.Phase.COMPLETED,
                current = restoreResult.importedCount,
                total = restoreResult.importedCount,
                message = resultMessage
            )
        )
    } catch (e: CancellationException) {
        // This catches cancellation from ensureActive or from the suspending steps, and also a
        // CancellationException raised by the collector, which report has recorded.
        Timber.tag("RESTORE_CANCEL").d("===> UseCase: CancellationException caught")
        // Clean up cache
        try {
            Timber.tag("RESTORE_CANCEL").d("===> UseCase: Cleaning up cache")
            // Cleanup failures are only logged, so they cannot replace the cancellation path.
            cleanupCache(cacheDir)
            Timber.tag("RESTORE_CANCEL").d("===> UseCase: Cache cleaned successfully")
        } catch (cleanupException: Exception) {
            Timber.tag("RESTORE_CANCEL").e(cleanupException, "===> UseCase: Error cleaning up cache")
        }
        // A collector-side exception is rethrown instead of emitting CANCELLED.
        downstreamError?.let { throw it }
        Timber.tag("RESTORE_CANCEL").d("===> UseCase: Emitting CANCELLED phase")
        emit(
            RestoreContactsUseCase.RestoreProgress(
                phase = RestoreContactsUseCase.RestoreProgress.Phase.CANCELLED,
                current = 0,
                total = 0,
                message = "Restore cancelled"
            )
        )
        Timber.tag("RESTORE_CANCEL").d("===> UseCase: CANCELLED phase emitted successfully")
    } catch (e: Exception) {
        Timber.e(e, "Error in contact restore process: ${e.message}")
        // Clean up cache in case of error
        try {
            cleanupCache(cacheDir)
        } catch (cleanupException: Exception) {
            Timber.e(cleanupException, "Error cleaning up cache during error handling")
        }
        downstreamError?.let { throw it }
        emit(
            RestoreContactsUseCase.RestoreProgress(
                phase = RestoreContactsUseCase.RestoreProgress.Phase.COMPLETED,
                current = 0,
                total = 0,
                message = context.getString(R.string.restore_progress_failed, e.message ?: "")
            )
        )
    }
}
