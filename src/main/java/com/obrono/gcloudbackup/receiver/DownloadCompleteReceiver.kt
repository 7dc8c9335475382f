/*
 * Handles DownloadManager completion broadcasts. For each finished download it reads the status,
 * records the result against its tracked batch and asks the media scanner to index a successful
 * file. When every download in a batch has reported, it posts one summary notification, tells UI
 * listeners through DownloadCompletionBroadcaster and drops the batch. Batch state lives in
 * DownloadBatchTracker, so the call order matters: progress is updated before the completion
 * check, counts are re-read after the update, and removeBatch runs last. Downloads that belong to
 * no batch only get the media scanner step, and each query helper opens and closes its own
 * DownloadManager cursor.
 */
package com.obrono.gcloudbackup.receiver

import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri

import androidx.core.app.NotificationCompat

import com.obrono.gcloudbackup.MainActivity
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.manager.DownloadBatchTracker
import com.obrono.gcloudbackup.manager.DownloadBatchTracker.DownloadBatch
import com.obrono.gcloudbackup.util.DownloadCompletionBroadcaster

import java.io.File

import kotlin.math.absoluteValue

import timber.log.Timber

/**
 * Holds no state of its own; everything that must survive between broadcasts is kept by
 * DownloadBatchTracker.
 */
class DownloadCompleteReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Timber.d("DownloadCompleteReceiver.onReceive called with action: ${intent.action}")

        // The guard drops any other broadcast that reaches this receiver before any query is made.
        if (intent.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
            Timber.w("Received intent with unexpected action: ${intent.action}")
            return
        }

        // The -1L default marks a missing extra, so that case is rejected below instead of being
        // queried.
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)

        if (downloadId == -1L) {
            Timber.w("Received download complete intent with invalid ID")
            return
        }

        Timber.d("Download completed with ID: $downloadId")

        // Catching here keeps a failure in the tracker, the cursor code or the notification code
        // from escaping onReceive, where an uncaught exception would crash the app process.
        try {
            handleDownloadCompletion(context, downloadId)
        } catch (e: Exception) {
            Timber.e(e, "Error handling download completion for ID: $downloadId")
        }
    }

    /**
     * Drives the batch logic: look up the batch, record this download's outcome, then either
     * finish the batch or just log its progress.
     */
    private fun handleDownloadCompletion(context: Context, downloadId: Long) {
        // Check if this download is part of a tracked batch
        val batch = DownloadBatchTracker.getBatch(context, downloadId)

        // A download with no batch entry is not counted anywhere; it only gets a media scanner
        // request if DownloadManager reports it as successful.
        if (batch == null) {
            Timber.d("No batch found for download ID: $downloadId, likely not a tracked download")
            // This is not a tracked download - just notify MediaStore and return
            notifyMediaStoreForDownload(context, downloadId)
            return
        }

        Timber.d("Found batch ${batch.batchId} for download $downloadId")

        // Check download status
        val status = checkDownloadStatus(context, downloadId)

        // Update batch progress
        DownloadBatchTracker.updateBatchProgress(context, batch.batchId, downloadId, status.success)

        // Notify MediaStore for successful downloads
        if (status.success && status.localUri != null) {
            // Only successful downloads with a local URI reach the media scanner; failed ones are
            // counted in the batch and nothing more.
            notifyMediaStore(context, status.localUri)
        }

        // Check if batch is complete
        if (DownloadBatchTracker.isBatchComplete(context, batch.batchId)) {
            // Runs only after updateBatchProgress, so the download just handled is already
            // included when completeness is decided.
            Timber.d("Batch ${batch.batchId} is complete!")

            // Get the updated batch with final counts
            val completedBatch = DownloadBatchTracker.getBatchById(context, batch.batchId)

            // If the batch can no longer be found, no notification or UI broadcast is sent and
            // removeBatch is not called.
            if (completedBatch != null) {
                // Show completion notification
                showCompletionNotification(context, completedBatch)

                // Notify UI listeners
                DownloadCompletionBroadcaster.notifyCompletion(context, completedBatch)

                // Remove batch from tracker
                DownloadBatchTracker.removeBatch(context, batch.batchId)
            }
        } else {
            // Batch still has pending downloads
            val updatedBatch = DownloadBatchTracker.getBatchById(context, batch.batchId)
            if (updatedBatch != null) {
                // Example: 2 successes and 1 failure in a 5-download batch logs progress 3/5.
                Timber.d("Batch ${batch.batchId} progress: ${updatedBatch.successCount + updatedBatch.failureCount}/${updatedBatch.totalCount}")
            }
        }
    }

    /**
     * Maps the DownloadManager row to a DownloadStatus, with success set only for
     * STATUS_SUCCESSFUL. A missing row and any other status, such as pending, running or paused,
     * come back as success = false, and the caller counts that as a failure in the batch.
     */
    private fun checkDownloadStatus(context: Context, downloadId: Long): DownloadStatus {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val query = DownloadManager.Query().setFilterById(downloadId)
        val cursor: Cursor = downloadManager.query(query)

        // The cursor is closed here by hand because the finally block below only covers the code
        // after this early return.
        if (!cursor.moveToFirst()) {
            cursor.close()
            Timber.w("No download found for ID: $downloadId")
            return DownloadStatus(success = false)
        }

        val result = try {
            val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
            // A missing status column gives -1, which matches neither case and falls into the else
            // branch as a non-success.
            val status = if (statusIndex != -1) cursor.getInt(statusIndex) else -1

            when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> {
                    val uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                    val localUri = if (uriIndex != -1) cursor.getString(uriIndex) else null
                    Timber.d("Download $downloadId successful, URI: $localUri")
                    DownloadStatus(success = true, localUri = localUri)
                }
                DownloadManager.STATUS_FAILED -> {
                    val reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON)
                    val reason = if (reasonIndex != -1) cursor.getInt(reasonIndex) else -1
                    Timber.e("Download $downloadId failed, reason: $reason")
                    // The failure reason is kept in DownloadStatus, but here it is only logged.
                    DownloadStatus(success = false, reason = reason)
                }
                else -> {
                    Timber.d("Download $downloadId has status: $status")
                    DownloadStatus(success = false)
                }
            }
        } finally {
            cursor.close()
        }

        return result
    }

    /**
     * Used for untracked downloads: it repeats the status query and hands a successful file's
     * local URI to notifyMediaStore. Any exception is logged and swallowed.
     */
    private fun notifyMediaStoreForDownload(context: Context, downloadId: Long) {
        try {
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            val query = DownloadManager.Query().setFilterById(downloadId)
            val cursor: Cursor = downloadManager.query(query)

            if (cursor.moveToFirst()) {
                val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val status = if (statusIndex != -1) cursor.getInt(statusIndex) else -1

                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    val uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                    val localUri = if (uriIndex != -1) cursor.getString(uriIndex) else null
                    if (localUri != null) {
                        notifyMediaStore(context, localUri)
                    }
                }
            }
            cursor.close()
        } catch (e: Exception) {
            Timber.e(e, "Error notifying MediaStore for download $downloadId")
        }
    }

    /**
     * Builds and posts the summary notification for a finished batch, with a tap action that opens
     * MainActivity.
     */
    private fun showCompletionNotification(context: Context, batch: DownloadBatch) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Create notification channel
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = CHANNEL_DESCRIPTION
        }
        // Creating a channel with an existing ID does not make a duplicate, so this can run for
        // every batch.
        notificationManager.createNotificationChannel(channel)

        // Create intent to open MainActivity
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is needed to start an activity from a receiver's non-activity context;
            // CLEAR_TOP reuses an existing MainActivity instead of stacking another.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        // For single media file downloads, add extra to trigger fullscreen viewer
        if (isSingleMediaFileDownload(batch)) {
            // isSingleMediaFileDownload guarantees totalCount is 1, so the first ID is the only
            // download in the batch.
            val downloadedFileInfo = getDownloadedFileInfo(context, batch.downloadIds.first())
            if (downloadedFileInfo != null) {
                // The viewer extras are added only when getDownloadedFileInfo found both a photo
                // ID and a media file name; otherwise the tap just opens MainActivity.
                intent.putExtra("open_fullscreen_viewer", true)
                intent.putExtra("photo_id", downloadedFileInfo.photoId)
                Timber.d("Added fullscreen trigger for photoId: ${downloadedFileInfo.photoId}")
            }
        }

        // The request code is derived from the batch ID, so each batch's notification keeps its
        // own PendingIntent and extras (such as photo_id).
        val pendingIntent = PendingIntent.getActivity(
            context,
            batch.batchId.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Build notification content based on results
        val (title, message) = getNotificationContent(context, batch)

        // Auto-cancel dismisses the notification when the user taps it and its PendingIntent
        // fires.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_gcloud)
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        // Notification ID derived from batch ID
        val notificationId = NOTIFICATION_BASE_ID + (batch.batchId.hashCode().absoluteValue % 10000)
        // Example: a batch ID hash of 123456 gives 3456, so the ID is 13456. Results fall in
        // 10000..19999, and two batches whose hashes share the same remainder reuse one ID, so the
        // later notification replaces the earlier.
        notificationManager.notify(notificationId, notification)
    }

    /**
     * Picks the title and message from the final counts, with restore and regular downloads using
     * separate strings. Examples: 3 succeeded and 0 failed gives the multiple-success text with 3;
     * 0 succeeded and 2 failed out of 2 gives the multiple-failed text with 2; 2 succeeded and 1
     * failed out of 3 gives the partial text with 2 and 3. Zero successes with zero failures also
     * lands in the partial branch.
     */
    private fun getNotificationContent(context: Context, batch: DownloadBatch): Pair<String, String> {
        val success = batch.successCount
        val failed = batch.failureCount
        val total = batch.totalCount

        return if (batch.isRestoreOperation) {
            // Restore-specific messaging
            when {
                failed == 0 && success > 0 -> {
                    val title = context.getString(R.string.notification_restore_complete)
                    val message = if (success == 1) {
                        context.getString(R.string.restore_single_success)
                    } else {
                        context.getString(R.string.restore_multiple_success, success)
                    }
                    title to message
                }
                success == 0 && failed > 0 -> {
                    val title = context.getString(R.string.notification_restore_failed)
                    // The failure messages use the batch total rather than the failure count.
                    val message = if (total == 1) {
                        context.getString(R.string.restore_single_failed)
                    } else {
                        context.getString(R.string.restore_multiple_failed, total)
                    }
                    title to message
                }
                else -> {
                    val title = context.getString(R.string.notification_restore_partial)
                    val message = context.getString(R.string.download_partial_success, success, total)
                    title to message
                }
            }
        } else {
            // Regular download messaging
            when {
                failed == 0 && success > 0 -> {
                    val title = context.getString(R.string.notification_download_complete)
                    val message = if (success == 1) {
                        context.getString(R.string.download_single_success)
                    } else {
                        context.getString(R.string.download_multiple_success, success)
                    }
                    title to message
                }
                success == 0 && failed > 0 -> {
                    val title = context.getString(R.string.notification_download_failed)
                    val message = if (total == 1) {
                        context.getString(R.string.download_single_failed)
                    } else {
                        context.getString(R.string.download_multiple_failed, total)
                    }
                    title to message
                }
                else -> {
                    val title = context.getString(R.string.notification_download_partial)
                    val message = context.getString(R.string.download_partial_success, success, total)
                    title to message
                }
            }
        }
    }

    /**
     * Check if this batch represents a single media file download
     */
    private fun isSingleMediaFileDownload(batch: DownloadBatch): Boolean {
        // Restores never get the fullscreen viewer, even when they hold a single successful file.
        return batch.totalCount == 1 &&
               batch.successCount == 1 &&
               !batch.isRestoreOperation
    }

    /**
     * Get information about the downloaded file for fullscreen viewer
     */
    private fun getDownloadedFileInfo(context: Context, downloadId: Long): DownloadedFileInfo? {
        // Returns info only when the row exists, the status is successful, the description holds a
        // numeric photo ID and the title ends in a media extension. Every other case, including a
        // thrown exception, gives null.
        try {
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            val query = DownloadManager.Query().setFilterById(downloadId)
            val cursor: Cursor = downloadManager.query(query)

            if (cursor.moveToFirst()) {
                val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val status = if (statusIndex != -1) cursor.getInt(statusIndex) else -1

                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    val titleIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)
                    val descriptionIndex = cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)

                    val fileName = if (titleIndex != -1) cursor.getString(titleIndex) else null
                    val description = if (descriptionIndex != -1) cursor.getString(descriptionIndex) else null

                    // Extract photoId from description
                    val photoId = description?.let {
                        // Example: "PhotoID:42|extra" gives 42, "PhotoID:abc" gives null, and a
                        // description without the prefix gives null.
                        if (it.startsWith("PhotoID:")) {
                            it.substringAfter("PhotoID:").substringBefore("|").toLongOrNull()
                        } else null
                    }

                    // The cursor is closed before this return because the close further down is
                    // skipped on this path.
                    if (photoId != null && fileName != null && isMediaFile(fileName)) {
                        cursor.close()
                        return DownloadedFileInfo(photoId, fileName)
                    }
                }
            }
            cursor.close()
        } catch (e: Exception) {
            Timber.e(e, "Error getting downloaded file info for ID: $downloadId")
        }
        return null
    }

    /**
     * Check if file is a media file
     */
    private fun isMediaFile(fileName: String): Boolean {
        // Example: "IMG_01.JPG" gives "jpg", which is in the list; a name with no dot gives "" and
        // is rejected.
        val ext = fileName.substringAfterLast('.', "").lowercase()
        val mediaExtensions = listOf(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif",  // Images
            "mp4", "avi", "mov", "mkv", "webm", "3gp", "m4v"            // Videos
        )
        return ext in mediaExtensions
    }

    /**
     * Notify MediaStore about a new file
     */
    private fun notifyMediaStore(context: Context, uriString: String?) {
        // Both null and empty strings stop here, so callers may pass a possibly missing URI
        // straight in.
        if (uriString.isNullOrEmpty()) {
            Timber.w("Cannot notify MediaStore: URI is null or empty")
            return
        }

        try {
            val uri = Uri.parse(uriString)
            // An absent path becomes File(""), which does not exist, so it ends in the warning
            // branch instead of throwing.
            val file = File(uri.path ?: "")

            // The scan request is only sent when the URI's path names a file that exists on disk;
            // any other URI is logged and skipped.
            if (file.exists()) {
                Timber.d("Notifying MediaStore about new file: ${file.absolutePath}")

                // Send broadcast to notify media scanner
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
                    // The media scanner request carries the original parsed URI, not the File
                    // built above for the existence check.
                    data = uri
                }
                context.sendBroadcast(intent)

                Timber.d("MediaStore notification sent for file: ${file.absolutePath}")
            } else {
                Timber.w("File does not exist: ${file.absolutePath}")
            }
        } catch (e: Exception) {
            Timber.e(e, "Error notifying MediaStore about file: $uriString")
        }
    }

    companion object {
        private const val CHANNEL_ID = "download_complete_channel"
        private const val CHANNEL_NAME = "Downloads"
        private const val CHANNEL_DESCRIPTION = "Notifications for completed downloads and restores"
        /**
         * Added to the batch-derived offset to form notification IDs in the range 10000..19999.
         */
        private const val NOTIFICATION_BASE_ID = 10000
    }

    /**
     * localUri is set only for successful rows that have a local URI, and reason only for
     * STATUS_FAILED rows; every other outcome leaves both null.
     */
    private data class DownloadStatus(
        val success: Boolean,
        val localUri: String? = null,
        val reason: Int? = null
    )

    /**
     * Information about a downloaded media file for fullscreen viewer
     */
    private data class DownloadedFileInfo(
        val photoId: Long,
        val fileName: String
    )
}
