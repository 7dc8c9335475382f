/*
 * Builds one share Intent for a batch of music items, as an extension on MusicRestoreViewModel.
 * Ids are resolved to local paths, and each readable source is copied into a cache subfolder. An
 * unreadable source is instead downloaded from a link collected through
 * BatchShareMusicLinkCollector into a shared Ref. Only files that were fully staged are wrapped in
 * FileProvider URIs, and cleanup is scheduled for each staged file once the intent exists.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import android.app.Application
import android.content.Intent
import androidx.core.content.FileProvider
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import java.io.File
import java.net.URL
import kotlin.jvm.internal.Ref
import timber.log.Timber

/**
 * Copies selected music files from local storage (or downloads them via their download link)
 * into the "share_temp" cache dir, creates FileProvider URIs and returns a share Intent that
 * grants read permission. Returns null when no files could be prepared for sharing.
 */
suspend fun MusicRestoreViewModel.batchShareMusic(selectedItems: List<RestoreItem>): Intent? {
    // Ids that are not numeric are dropped silently, so ["12", "abc"] becomes [12].
    val musicIds = selectedItems.mapNotNull { it.id.toLongOrNull() }

    if (musicIds.isEmpty()) return null

    val context = getApplication<Application>()
    val existingFileIds = getFilePathsByIdsUseCase(musicIds)

    val localFiles = mutableListOf<File>()
    val tempDir = File(context.cacheDir, "share_temp")
    if (!tempDir.exists()) tempDir.mkdirs()

    // An entry whose path is null is skipped entirely; the download fallback only covers paths
    // that exist but cannot be read.
    existingFileIds.forEach { (fileId, localPath) ->
        if (localPath != null) {
            val sourceFile = File(localPath)
            // The id prefix stops two sources with the same name from overwriting each other, for
            // example 5_song.mp3 and 9_song.mp3.
            val tempFile = File(tempDir, "${fileId}_${sourceFile.name}")

            if (sourceFile.exists() && sourceFile.canRead()) {
                sourceFile.copyTo(tempFile, overwrite = true)
                localFiles.add(tempFile)
            } else {
                // The collector writes the URL into this ref; after the flow completes, it holds
                // the last qualifying URL or null.
                val remoteUrl = Ref.ObjectRef<String>()
                getDownloadLinkUseCase(listOf(fileId)).collect(
                    BatchShareMusicLinkCollector(remoteUrl, fileId)
                )

                // A null or empty URL skips the item without any log here.
                if (!remoteUrl.element.isNullOrEmpty()) {
                    try {
                        val connection = URL(remoteUrl.element).openConnection()
                        // Both timeouts are 15000 ms.
                        connection.connectTimeout = 15000
                        connection.readTimeout = 15000
                        connection.getInputStream().use { input ->
                            tempFile.outputStream().use { output ->
                                input.copyTo(output)
                            }
                        }
                        // Added only after a complete copy; a failed download's partial temp file
                        // is deleted and never shared.
                        localFiles.add(tempFile)
                    } catch (e: Exception) {
                        // The exception is swallowed so one failed download does not abort the
                        // rest of the batch.
                        Timber.e(e, "Failed to download music $fileId for sharing")
                        tempFile.delete()
                    }
                }
            }
        }
    }

    if (localFiles.isEmpty()) return null

    // The authority must match the provider declared as packageName plus ".provider"; a file that
    // fails here is dropped, not aborted on.
    val uris = localFiles.mapNotNull { file ->
        try {
            FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
        } catch (e: Exception) {
            Timber.e(e, "Failed to create file provider URI for ${file.name}")
            null
        }
    }

    if (uris.isEmpty()) return null

    // One URI uses ACTION_SEND with a single stream, and two or more use ACTION_SEND_MULTIPLE with
    // an ArrayList.
    val shareIntent = if (uris.size == 1) {
        Intent(Intent.ACTION_SEND).apply {
            type = "audio/*"
            putExtra(Intent.EXTRA_STREAM, uris.first())
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    } else {
        Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            type = "audio/*"
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    localFiles.forEach { scheduleFileCleanup(it) }

    return shareIntent
}
