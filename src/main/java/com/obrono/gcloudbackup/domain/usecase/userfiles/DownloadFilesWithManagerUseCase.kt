package com.obrono.gcloudbackup.domain.usecase.userfiles

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.files.InitiateColdJobUseCase
import com.obrono.gcloudbackup.domain.usecase.files.IsFileColdStorageUseCase
import com.obrono.gcloudbackup.manager.DownloadBatchTracker
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorInfo
import java.io.File
import java.util.UUID
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Use case for downloading photos/videos with hybrid DownloadManager approach:
 * 1. Server call for files needing restoration (null URLs)
 * 2. DownloadManager for files with valid URLs (notifications)
 * 3. File existence checking
 * 4. Support for restoring to original file paths
 */
class DownloadFilesWithManagerUseCase @Inject constructor(
    private val context: Context,
    private val getDownloadLinkUseCase: GetDownloadLinkUseCase,
    private val getFilePathByIdUseCase: GetLocalFilePathByIdUseCase,
    private val isFileColdStorageUseCase: IsFileColdStorageUseCase,
    private val initiateColdJobUseCase: InitiateColdJobUseCase
) {

    /**
     * Every outcome of invoke is one of these; a thrown exception is also turned into Failed,
     * never rethrown.
     */
    sealed class Result {
        /**
         * Also returned with an empty downloadIds list when every file needing links is in cold
         * storage. totalFiles is always photoIds.size, so it counts existing, cold and unresolved
         * IDs too.
         */
        data class Success(
            val downloadIds: List<Long>,
            val totalFiles: Int,
            val hasColdStorageFiles: Boolean = false,
            val restoredToDownloads: Boolean = false
        ) : Result()

        /**
         * existingFiles can be empty when no requested ID resolved to a path.
         */
        data class AllExist(
            val existingFiles: List<File>
        ) : Result()

        data class PartiallyExists(
            val existingFiles: List<File>,
            val downloadIds: List<Long>,
            val hasColdStorageFiles: Boolean = false,
            val restoredToDownloads: Boolean = false
        ) : Result()

        /**
         * Returned only when cold storage files and at least one queued download occur together.
         * It carries no restoredToDownloads flag.
         */
        data class HasColdStorageFiles(
            val coldStorageFiles: List<Long>,
            val downloadIds: List<Long>,
            val existingFiles: List<File>
        ) : Result()

        data class Failed(
            val reason: String,
            val errorInfo: ErrorInfo? = null
        ) : Result()
    }

    /**
     * Downloads photos/videos using hybrid approach:
     * - Server call for files without URLs (need restoration)
     * - DownloadManager for files with valid URLs
     * - Handles files that already exist
     *
     * @param photoIds List of photo/video IDs to download
     * @param isVideo Whether these are videos or photos
     * @param restorePath Optional path to restore to original location (for Restore mode)
     * @param fileMetadataMap Optional map from file ID to metadata (to avoid extra API calls when paths are already available)
     */
    suspend operator fun invoke(
        photoIds: List<Long>,
        isVideo: Boolean,
        restorePath: String? = null,
        fileMetadataMap: Map<Long, FileMetadata>? = null
    ): Result {
        // An empty request is a failure, not AllExist.
        if (photoIds.isEmpty()) {
            return Result.Failed("No files to download")
        }

        val modeLabel = if (restorePath != null) "RESTORE" else "DOWNLOAD"
        Timber.d("Starting $modeLabel mode with ${photoIds.size} files")
        if (restorePath != null) {
            Timber.d("Restore path: $restorePath")
        }

        return try {
            // Inside the try so a failed lookup or cast also becomes Result.Failed.
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val existingFiles = mutableListOf<File>()
            val downloadIds = mutableListOf<Long>()
            val coldStorageIds = mutableListOf<Long>()
            val pendingDownloads = mutableListOf<Pair<Long, File>>() // photoId to file

            // Check existing files for all IDs (using same logic for both modes)
            photoIds.forEach { photoId ->
                // Try to get filename from metadata if available, otherwise call API
                val originalPath = if (fileMetadataMap != null && fileMetadataMap.containsKey(photoId)) {
                    // When the map holds the ID, its fileName is used even if null. The API is
                    // then not called and the ID is treated as having no path.
                    val metadata = fileMetadataMap[photoId]
                    val path = metadata?.fileName
                    Timber.d("File ID $photoId: Using metadata - fileName = $path")
                    path
                } else {
                    val path = getFilePathByIdUseCase(photoId)
                    Timber.d("File ID $photoId: Original path = $path")
                    path
                }

                if (originalPath != null) {
                    // Only the presence of restorePath matters here. In restore mode the file's
                    // own original path is the destination, and restorePath's value is never used
                    // as a location.
                    val restorePathForFile = if (restorePath != null) originalPath else null
                    val expectedFile = getDestinationFile(originalPath, restorePathForFile)
                    // A zero-length file counts as missing and is downloaded again.
                    if (expectedFile.exists() && expectedFile.length() > 0) {
                        Timber.d("File ID $photoId: Already exists at ${expectedFile.absolutePath} (size: ${expectedFile.length()} bytes)")
                        existingFiles.add(expectedFile)
                    } else {
                        Timber.d("File ID $photoId: Will download to ${expectedFile.absolutePath}")
                        pendingDownloads.add(Pair(photoId, expectedFile))
                    }
                } else {
                    // An ID with no path is neither existing nor pending. It still counts in
                    // totalFiles.
                    Timber.w("No server path found for file ID: $photoId")
                }
            }


            // Also reached when no ID resolved to a path, which gives an empty existingFiles list.
            if (pendingDownloads.isEmpty()) {
                Timber.d("All ${existingFiles.size} files already exist, nothing to download")
                return Result.AllExist(existingFiles)
            }

            Timber.d("Files status: ${existingFiles.size} existing, ${pendingDownloads.size} to download")

            // Step 2: Get download links from server ONLY for files without thumbnail shortcut
            var urlMap = mutableMapOf<Long, String>()
            // If several Error emissions arrive, the last one is kept.
            var errorInfo: ErrorInfo? = null
            // Cold storage file ID to cold job ID
            var coldJobIds = mutableMapOf<Long, Int>()

            // Filter out files that should use thumbnail
            val filesToRequestLinks = pendingDownloads.map { it.first }.toMutableList()
            // This walks the whole metadata map, not only pending IDs. Removing an ID that is not
            // in the list does nothing.
            if (fileMetadataMap != null) {
                fileMetadataMap.forEach { (photoId, metadata) ->
                    if (metadata.shouldFallBackToThumb) {
                        Timber.d("File ID $photoId: Using thumbnail fallback, removing from download link request")
                        filesToRequestLinks.remove(photoId)
                    }
                }

                // Add large thumbnail URLs directly to urlMap for files flagged for thumbnail fallback
                fileMetadataMap.forEach { (photoId, metadata) ->
                    if (metadata.largeThumbUrl != null && metadata.shouldFallBackToThumb) {
                        // A flagged file with no largeThumbUrl gets no URL and is later skipped as
                        // "No URL found".
                        urlMap[photoId] = metadata.largeThumbUrl
                    }
                }
            }

            if (filesToRequestLinks.isEmpty()) {
                Timber.d("All files use thumbnail fallback, skipping download link request")
            } else {
                Timber.d("Getting download links for ${pendingDownloads.size} files")
                // Collection runs to the end even after an Error, so links from earlier Success
                // emissions are kept in urlMap.
                val downloadUrls = Ref.ObjectRef<MutableMap<Long, String>>().apply { element = urlMap }
                val serverErrorInfo = Ref.ObjectRef<ErrorInfo?>()
                val coldStorageJobIds = Ref.ObjectRef<MutableMap<Long, Int>>().apply { element = coldJobIds }
                getDownloadLinkUseCase(filesToRequestLinks).collect(
                    DownloadLinkStateCollector(
                        downloadUrls,
                        coldStorageIds,
                        serverErrorInfo,
                        filesToRequestLinks,
                        coldStorageJobIds
                    )
                )
                serverErrorInfo.element?.let { errorInfo = it }
            }

            // Initiate one cold job per job ID for the files in cold storage
            if (coldJobIds.isNotEmpty()) {
                // One initiate call per distinct job ID. For example, files 1 and 2 on job 7 plus
                // file 3 on job 9 make two calls. A failing job is only logged and does not stop
                // the others or the downloads.
                coldJobIds.entries.groupBy { it.value }.forEach { (jobId, entries) ->
                    val fileIds = entries.map { it.key }
                    try {
                        Timber.d("Initiating cold job for ${fileIds.size} files with job ID $jobId")
                        initiateColdJobUseCase(jobId).collect { result ->
                            when (result) {
                                is RequestState.Success -> Timber.d("Initiated cold job $jobId for file IDs $fileIds")
                                is RequestState.Error -> Timber.e("Failed to initiate cold job $jobId: ${result.message}")
                                else -> {
                                    // Loading state
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Timber.e(e, "Error initiating cold job for ${fileIds.size} files with job ID $jobId")
                    }
                }
            }


            // Checked after cold jobs are started, so a link error still lets jobs from earlier
            // Success data run. A null message becomes an empty reason.
            errorInfo?.let { info ->
                return Result.Failed(info.message ?: "", info)
            }

            Timber.d("Server call completed: ${urlMap.size} downloadable files, ${coldStorageIds.size} cold storage files, ${existingFiles.size} existing files")

            // Check if we should return early based on downloadable files and cold storage
            if(coldStorageIds.isNotEmpty() && urlMap.isEmpty()) {
                Timber.d("All files need cold storage restoration, returning Success with hasColdStorageFiles = true")
                return Result.Success(
                    downloadIds = emptyList(),
                    totalFiles = photoIds.size,
                    hasColdStorageFiles = true
                )
            }

            // Track if any files were restored to Downloads
            var restoredToDownloadsFallback = false

            // Step 4: Enqueue downloads using DownloadManager for files with URLs
            pendingDownloads.forEach { (photoId, file) ->

                // Skip cold storage files
                if (coldStorageIds.contains(photoId)) {
                    Timber.d("Skipping cold storage file ID $photoId")
                    return@forEach
                    }

                val url = urlMap[photoId]
                if (url == null) {
                    Timber.e("No URL found for file ID: $photoId")
                    return@forEach
                }

                if (url.isEmpty()) {
                    Timber.e("Empty URL for file ID: $photoId")
                    return@forEach
                }

                // File needs download and has valid URL
                Timber.d("Queuing download for file ID $photoId: ${file.name} from $url")

                // The description embeds the ID, for example "PhotoID:42|DOWNLOADing photo:
                // img.jpg". In restore mode it reads "RESTOREing".
                val request = DownloadManager.Request(Uri.parse(url))
                    .setTitle(file.name)
                    .setDescription("PhotoID:$photoId|${modeLabel}ing ${if (isVideo) "video" else "photo"}: ${file.name}")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

                // Set destination directory
                // Get the original path for fallback if needed
                val originalPathForFallback = if(restorePath != null) {
                    getFilePathByIdUseCase(photoId)
                } else {
                    null
                }

                // Try to set the destination, tracking if we had to fall back to Downloads
                val (destinationSet, usedDownloadsFallback) = setDestinationForRequest(
                    request,
                    originalPathForFallback,
                    file.name
                )

                // If we had to fall back to Downloads in restore mode, mark it
                if (usedDownloadsFallback && restorePath != null) {
                    // In download mode the helper never reports a fallback, because a null path
                    // returns (true, false).
                    restoredToDownloadsFallback = true
                }

                if (!destinationSet) {
                    Timber.e("Failed to set destination for file ID: $photoId, skipping")
                    return@forEach
                }

                // Enqueue and get download ID
                try {
                    // Enqueue runs on the IO dispatcher.
                    val downloadId = withContext(Dispatchers.IO) {
                        downloadManager.enqueue(request)
                    }
                    downloadIds.add(downloadId)
                    Timber.d("Queued download for ${file.name}, ID: $downloadId")
                } catch (e: Exception) {
                    // A new request is built because the first one already has a destination set.
                    // If this retry also fails, the file is only logged and dropped.
                    Timber.w("Failed to enqueue with original destination, retrying with Downloads: ${e.message}")

                    // Retry with Downloads
                    val downloadsRequest = DownloadManager.Request(Uri.parse(url))
                        .setTitle(file.name)
                        .setDescription("PhotoID:$photoId|${modeLabel}ing ${if (isVideo) "video" else "photo"}: ${file.name}")
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    downloadsRequest.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        file.name
                    )

                    try {
                        val downloadId = withContext(Dispatchers.IO) {
                            downloadManager.enqueue(downloadsRequest)
                        }
                        downloadIds.add(downloadId)
                        Timber.d("Queued download for ${file.name} to Downloads (fallback), ID: $downloadId")
                        if (restorePath != null) {
                            restoredToDownloadsFallback = true
                        }
                    } catch (e2: Exception) {
                        Timber.e(e2, "Failed to enqueue even with Downloads fallback for file ID: $photoId")
                    }
                }

            }

            // Save batch for monitoring if we have downloads
            if (downloadIds.isNotEmpty()) {
                // A batch is saved only when at least one download was queued. totalFiles again
                // covers all requested IDs.
                val batchId = UUID.randomUUID().toString()
                val isRestoreMode = restorePath != null

                DownloadBatchTracker.saveBatch(
                    context = context,
                    batchId = batchId,
                    downloadIds = downloadIds,
                    fileCount = photoIds.size,
                    isRestore = isRestoreMode
                )
                Timber.d("Created batch $batchId for ${downloadIds.size} downloads (restore=$isRestoreMode)")
            }

            val hasColdStorageFiles = coldStorageIds.isNotEmpty()

            // Return appropriate result based on what we found
            val result = when {
                // Cold storage files exist - check if we have any regular files to download
                coldStorageIds.isNotEmpty() && downloadIds.isNotEmpty() -> {
                    // Branch order decides the result. Cold plus queued wins over PartiallyExists,
                    // even when existing files are present.
                    val result = Result.HasColdStorageFiles(
                        coldStorageFiles = coldStorageIds,
                        downloadIds = downloadIds,
                        existingFiles = existingFiles
                    )
                    result
                }

                // With nothing queued, any existing files give AllExist.
                downloadIds.isEmpty() && existingFiles.isNotEmpty() -> {
                    // All files already exist
                    Result.AllExist(existingFiles)
                }
                existingFiles.isNotEmpty() -> {
                    // Some files exist, some queued for download
                    Result.PartiallyExists(
                        existingFiles,
                        downloadIds,
                        hasColdStorageFiles = hasColdStorageFiles,
                        restoredToDownloads = restoredToDownloadsFallback
                    )
                }
                downloadIds.isNotEmpty() -> {
                    // All files queued for download
                    Result.Success(
                        downloadIds = downloadIds,
                        totalFiles = photoIds.size,
                        hasColdStorageFiles = hasColdStorageFiles,
                        restoredToDownloads = restoredToDownloadsFallback
                    )
                }
                else -> {
                    // Reached when nothing existed and every enqueue or destination attempt failed
                    // or was skipped.
                    Result.Failed("No files could be queued for download")
                }
            }

            Timber.d("$modeLabel operation result: $result")
            result

        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e, "Error queuing downloads: ${e.message}")
            // Mapping is guarded so a failure there still yields Failed, with a null errorInfo.
            val errorInfo = try {
                ErrorHandler.mapException(e)
            } catch (ex: Exception) {
                Timber.w(ex, "Failed to map exception to ErrorInfo")
                null
            }
            Result.Failed(e.message ?: "Unknown error", errorInfo)
        }
    }
    /**
     * Removes all spaces from a file path and returns the sanitized path
     * @param filePath Original file path that may contain spaces
     * @return File path with spaces removed
     */
    private fun removeSpacesFromFilePath(filePath: String?): String? {
        if (filePath == null) return null

        // Replace all spaces with empty string
        return filePath.replace(" ", "")
    }

    /**
     * In restore mode restorePath is returned unchanged and serverPath is ignored. Otherwise only
     * serverPath's last segment is kept, so "/a/b/img.jpg" becomes Downloads/img.jpg.
     */
    private fun getDestinationFile(serverPath: String, restorePath: String?): File {
        // Extract filename with extension
        val fileName = File(serverPath).name

        return if (restorePath != null) {
            // RESTORE MODE: Use original path
            val restoredFile = File(restorePath)
            Timber.d("RESTORE MODE: Destination file: ${restoredFile.absolutePath}")
            restoredFile
        } else {
            // DOWNLOAD MODE: Use Downloads folder
            val userFacingFile = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                ),
                fileName
            )
            Timber.d("DOWNLOAD MODE: Destination file: ${userFacingFile.absolutePath}")
            userFacingFile
        }
    }

    /**
     * Extracts standard directory and subdirectory path from full path
     * Example: "/storage/emulated/0/Pictures/iPhone/img.jpg"
     * Returns: Triple(DIRECTORY_PICTURES, "iPhone", "img.jpg")
     */
    private fun extractDirectoryComponents(fullPath: String): Triple<String?, String?, String> {
        val file = File(fullPath)
        val fileName = file.name
        // A bare filename has no parent, so no standard directory is found.
        val parentPath = file.parent ?: return Triple(null, null, fileName)

        // Normalize path separators
        val normalizedPath = parentPath.replace("\\", "/")

        // Map of standard directory names to their DIRECTORY constants
        val standardDirs = mapOf(
            "Pictures" to Environment.DIRECTORY_PICTURES,
            "DCIM" to Environment.DIRECTORY_DCIM,
            "Download" to Environment.DIRECTORY_DOWNLOADS,
            "Downloads" to Environment.DIRECTORY_DOWNLOADS,
            "Documents" to Environment.DIRECTORY_DOCUMENTS,
            "Movies" to Environment.DIRECTORY_MOVIES,
            "Music" to Environment.DIRECTORY_MUSIC
        )

        // Find which standard directory this path contains
        for ((dirName, dirConstant) in standardDirs) {
            // Look for the directory name in the path
            val patterns = listOf(
                "/$dirName/",
                "/$dirName",
                "/storage/emulated/0/$dirName/",
                "/storage/emulated/0/$dirName"
            )

            // mapOf keeps insertion order, so the first matching entry wins. A path containing
            // both Pictures and DCIM resolves to Pictures. Matching ignores case.
            for (pattern in patterns) {
                if (normalizedPath.contains(pattern, ignoreCase = true)) {
                    // Found the standard directory, extract subdirectory after it
                    val dirIndex = normalizedPath.indexOf(pattern, ignoreCase = true)
                    // For parent "/storage/emulated/0/Pictures/iPhone", "/Pictures/" is found at
                    // index 19, and the substring from 29 is "iPhone". For parent ".../Pictures"
                    // only "/Pictures" matches, so afterDir is empty and subdirectory is null.
                    val afterDir = normalizedPath.substring(dirIndex + pattern.length)
                        .trimStart('/')

                    val subdirectory = if (afterDir.isNotEmpty()) afterDir else null

                    Timber.d("Found standard dir: $dirName, subdir: $subdirectory")
                    return Triple(dirConstant, subdirectory, fileName)
                }
            }
        }

        // No standard directory found
        return Triple(null, null, fileName)
    }

    /**
     * Sets the destination for a download request, trying the exact original path first,
     * then a standard public directory (keeping the subdirectory), then Downloads
     * Returns: Pair(success, usedDownloadsFallback)
     */
    private fun setDestinationForRequest(
        request: DownloadManager.Request,
        originalPath: String?,
        fileName: String
    ): Pair<Boolean, Boolean> { // Returns: (success, usedDownloadsFallback)
        return try {
            // A null path goes to Downloads but is reported as no fallback. Only the two later
            // Downloads branches set the second flag to true.
            if (originalPath == null) {
                // No original path - use Downloads folder
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                Timber.d("Set destination: Downloads/$fileName")
                return Pair(true, false) // Success, no fallback
            }

            val originalFile = File(originalPath)
            val parentDir = originalFile.parentFile

            if (parentDir != null) {
                // Ensure parent directory exists before setting destination
                if (!parentDir.exists()) {
                    // A failed mkdirs is only logged. The exact file URI is still tried.
                    val created = parentDir.mkdirs()
                    if (!created) {
                        Timber.w("Could not create directory: ${parentDir.absolutePath}")
                    } else {
                        Timber.d("Created directory structure: ${parentDir.absolutePath}")
                    }
                }

                // Only an exception thrown while setting the URI moves on to standard directories.
                // A failure at enqueue time is handled by the caller's Downloads retry.
                try {
                    // Try using the full absolute path
                    request.setDestinationUri(Uri.fromFile(originalFile))
                    Timber.d("Set destination to exact original path: ${originalFile.absolutePath}")
                    return Pair(true, false) // Success, no fallback
                } catch (e: Exception) {
                    Timber.w("Cannot use file URI for path: ${originalFile.absolutePath}, trying standard directories")
                }
            }

            // Extract standard directory + subdirectory
            val (standardDir, subdirectory) =
                extractDirectoryComponents(originalPath)

            if (standardDir != null) {
                val finalFileName = if (subdirectory != null) {
                    "$subdirectory/$fileName"
                } else {
                    fileName
                }

                // Create subdirectory within the standard directory if needed
                val standardDirFile = Environment.getExternalStoragePublicDirectory(standardDir)
                if (subdirectory != null) {
                    val subDirFile = File(standardDirFile, subdirectory)

                    // Ensure the subdirectory exists
                    if (!subDirFile.exists()) {
                        val created = subDirFile.mkdirs()
                        // When the subdirectory cannot be created, the file goes to the root of
                        // the standard directory. This is reported as no fallback.
                        if (!created) {
                            Timber.w("Failed to create subdirectory: ${subDirFile.absolutePath}")
                            // Fall back to standard directory without subdirectory
                            request.setDestinationInExternalPublicDir(standardDir, fileName)
                            Timber.d("Set destination: $standardDir/$fileName (subdirectory creation failed)")
                            return Pair(true, false) // Success, no fallback
                        } else {
                            Timber.d("Created subdirectory: ${subDirFile.absolutePath}")
                        }
                    }
                }

                // Set destination with relative path
                request.setDestinationInExternalPublicDir(standardDir, finalFileName)
                Timber.d("Set destination: $standardDir/$finalFileName")
                return Pair(true, false) // Success, no fallback
            }

            // Final fallback to Downloads folder
            Timber.w("No standard directory found and direct path failed for: $originalPath, using Downloads")
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            Timber.d("Set destination: Downloads/$fileName (fallback)")
            return Pair(true, true) // Success, used fallback

        } catch (e: Exception) {
            Timber.e(e, "Error setting destination for request")
            // Try Downloads as last resort
            try {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                Timber.d("Set destination: Downloads/$fileName (exception fallback)")
                return Pair(true, true) // Success, used fallback
            } catch (e2: Exception) {
                Timber.e(e2, "Failed to set fallback destination")
                // The caller skips the file when this returns false.
                return Pair(false, false) // Failed, no alternative
            }
        }
    }
}
