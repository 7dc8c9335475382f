/*
 * Builds a share Intent for the selected restore items by copying files into the cache folder
 * share_temp and turning those copies into FileProvider URIs. When a local file is missing or
 * unreadable, the function fetches a download URL, which BatchShareDownloadLinkCollector stores in
 * a shared Ref. The function then streams the file from that URL into the same temp path. The
 * tempFiles list carries the copied files from that step through URI creation to cleanup
 * scheduling.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import android.app.Application
import android.content.Intent
import androidx.core.content.FileProvider
import com.obrono.gcloudbackup.data.local.dao.LocalFilePathResult
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import java.io.File
import kotlin.jvm.internal.Ref
import timber.log.Timber

/**
 * Prepares an ACTION_SEND or ACTION_SEND_MULTIPLE Intent for the given documents.
 * For each selected item with a known local path, copies the local file to a temp
 * directory (or downloads it from the server if the local file is not readable),
 * then creates file provider URIs.
 * Schedules each temp file for cleanup.
 * Returns null if no files could be prepared.
 */
suspend fun DocumentsRestoreViewModel.batchShareDocumentsIntent(
    selectedItems: List<RestoreItem>
): Intent? {
    // Ids that are not numeric are dropped without notice, so ["7", "abc"] becomes [7]; if no id
    // parses, nothing is queried.
    val ids = selectedItems.mapNotNull { it.id.toLongOrNull() }
    if (ids.isEmpty()) return null

    val ctx = getApplication<Application>()
    val tempFiles = mutableListOf<File>()

    // Only the rows returned here are processed; a row whose localFilePath is null is skipped,
    // with no download attempt.
    val localFiles: List<LocalFilePathResult> = getLocalFilePathsByIdsUseCase.invoke(ids)
    val shareDir = File(ctx.cacheDir, "share_temp")
    if (!shareDir.exists()) shareDir.mkdirs()

    for (localFile in localFiles) {
        val sourceFilePath = localFile.localFilePath
        if (sourceFilePath != null) {
            val sourceFile = File(sourceFilePath)
            // The id prefix keeps two items with the same file name from overwriting each other;
            // id 42 with report.pdf becomes 42_report.pdf.
            val tempFile = File(shareDir, "${localFile.id}_${sourceFile.name}")
            if (sourceFile.exists() && sourceFile.canRead()) {
                sourceFile.copyTo(tempFile, overwrite = true)
                tempFiles.add(tempFile)
            } else {
                // The collector writes into this reference; it stays null unless a Success with a
                // non-empty files list arrives.
                val downloadUrl = Ref.ObjectRef<String?>().apply { element = null }

                // collect suspends until the flow completes, so downloadUrl holds its final value
                // when the check below runs.
                getDownloadLinkUseCase.invoke(listOf(localFile.id)).collect(
                    BatchShareDownloadLinkCollector(downloadUrl, localFile)
                )

                if (!downloadUrl.element.isNullOrEmpty()) {
                    try {
                        // Both timeouts are 15000 ms, so a stalled connect or read throws and is
                        // handled by the catch below.
                        java.net.URL(downloadUrl.element!!).openConnection().apply {
                            connectTimeout = 15000
                            readTimeout = 15000
                        }.getInputStream().use { input ->
                            tempFile.outputStream().use { output ->
                                input.copyTo(output)
                            }
                        }
                        tempFiles.add(tempFile)
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to download document ${localFile.id} for sharing")
                        // The file is not in tempFiles at this point, so deleting it just removes
                        // partial data from share_temp.
                        tempFile.delete()
                    }
                }
            }
        }
    }

    if (tempFiles.isEmpty()) return null

    // A file whose URI cannot be created is dropped from the URI list but stays in tempFiles.
    val uris = tempFiles.mapNotNull { file ->
        try {
            FileProvider.getUriForFile(
                ctx,
                "${ctx.packageName}.provider",
                file
            )
        } catch (e: Exception) {
            Timber.e(e, "Failed to create file provider URI for ${file.name}")
            null
        }
    }
    if (uris.isEmpty()) return null

    // A single URI uses ACTION_SEND with one EXTRA_STREAM; two or more use ACTION_SEND_MULTIPLE
    // with an ArrayList.
    val intent = if (uris.size == 1) {
        Intent(Intent.ACTION_SEND).apply {
            type = "application/*"
            putExtra(Intent.EXTRA_STREAM, uris.first())
            // The read grant lets the receiving app open the content URIs; NEW_TASK is needed to
            // start an activity from a non-activity context.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    } else {
        Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            type = "application/*"
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    // Cleanup is scheduled for every copied file, including any whose URI failed.
    tempFiles.forEach { scheduleFileCleanup(it) }

    return intent
}
