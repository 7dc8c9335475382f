package com.obrono.gcloudbackup.data.remote.upload

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.util.Size
import com.obrono.gcloudbackup.ai.orchestrator.AIProcessingOrchestrator
import com.obrono.gcloudbackup.ai.uploader.AIDataUploader
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.UpdateDataVersionRequest
import com.obrono.gcloudbackup.data.remote.dto.UpdateLastUploadDateRequest
import com.obrono.gcloudbackup.data.remote.dto.UserFilesResponse
import com.obrono.gcloudbackup.domain.model.FileType
import com.obrono.gcloudbackup.domain.model.MediaType
import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.domain.usecase.CheckDataChangedUseCase
import com.obrono.gcloudbackup.domain.usecase.dataselection.GetSelectedDataSelectionsUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.DeviceVerificationResult
import com.obrono.gcloudbackup.domain.usecase.devices.EnsureDeviceRegisteredUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.SaveCurrentDeviceTimeUseCase
import com.obrono.gcloudbackup.domain.usecase.files.ExtractFileMetadataUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.power.AdaptiveThrottler
import com.obrono.gcloudbackup.presentation.service.model.ActiveUploadInfo
import com.obrono.gcloudbackup.presentation.service.model.PausedUploadInfo
import com.obrono.gcloudbackup.presentation.service.model.UploadMode
import com.obrono.gcloudbackup.presentation.service.model.UploadProgress
import com.obrono.gcloudbackup.presentation.service.model.UploadStatus
import com.obrono.gcloudbackup.util.BackupPathValidator
import com.obrono.gcloudbackup.util.BackupPermissionChecker
import com.obrono.gcloudbackup.util.BackupPermissionNotificationHelper
import com.obrono.gcloudbackup.util.BackupValidationHelper
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.HashUtils
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import com.obrono.gcloudbackup.util.PermissionAwareFileCleanup
import com.obrono.gcloudbackup.util.ThumbnailCacheManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Uploads the pending files of the backup, several at a time. Each file goes up through
 * DirectS3Uploader in parts; how many files run at once follows the throttler (more while
 * charging). Going on battery pauses all but the most advanced upload, and plugging in resumes
 * them. Progress is published in uploadProgress.
 */
@Singleton
class ChunkedFileUploader @Inject constructor(
    internal val fileRepository: FileRepository,
    private val getSelectedDataSelectionsUseCase: GetSelectedDataSelectionsUseCase,
    private val api: Apis,
    private val getCurrentDeviceUseCase: GetCurrentDeviceUseCase,
    private val saveCurrentDeviceTimeUseCase: SaveCurrentDeviceTimeUseCase,
    private val extractFileMetadataUseCase: ExtractFileMetadataUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val checkDataChangedUseCase: CheckDataChangedUseCase,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val thumbnailCacheManager: ThumbnailCacheManager,
    internal val adaptiveThrottler: AdaptiveThrottler,
    private val backupValidationHelper: BackupValidationHelper,
    internal val permissionAwareFileCleanup: PermissionAwareFileCleanup,
    private val permissionChecker: BackupPermissionChecker,
    private val permissionNotificationHelper: BackupPermissionNotificationHelper,
    private val aiProcessingOrchestrator: AIProcessingOrchestrator,
    private val aiDataUploader: AIDataUploader,
    private val ensureDeviceRegisteredUseCase: EnsureDeviceRegisteredUseCase,
    private val backupPathValidator: BackupPathValidator,
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val MAX_PARALLEL_FILES = 6
        private const val SMALL_THUMB_PX = 256
        private const val LARGE_THUMB_PX = 1024
        private const val MAX_LOG_LINES = 500
    }

    /** Set after construction (it refers back to this uploader). */
    @Inject
    lateinit var directS3Uploader: DirectS3Uploader

    private val retryConfig = RetryConfig()
    private val retryStates = ConcurrentHashMap<Long, FileRetryState>()

    @Volatile
    var isCancelled = false
        internal set

    /** Holds one permit per running file; currentSemaphorePermits is the limit in force. */
    internal val uploadSemaphore = Semaphore(MAX_PARALLEL_FILES)

    @Volatile
    internal var currentSemaphorePermits = 1

    internal val activeUploadMap = ConcurrentHashMap<Long, ActiveUploadInfo>()
    private val pauseSignals = ConcurrentHashMap.newKeySet<Long>()
    private val unpausable = ConcurrentHashMap.newKeySet<Long>()
    private val pausedQueue = ConcurrentHashMap<Long, PausedUploadInfo>()

    @Volatile
    internal var lastProcessedFileId: Long? = null
    internal val permissionDeniedFileTypes: MutableSet<FileType> = ConcurrentHashMap.newKeySet()

    @Volatile
    internal var hasShownPermissionNotification = false
    internal var chargingStateMonitorJob: Job? = null

    internal val _uploadProgress = MutableStateFlow<UploadProgress?>(null)
    val uploadProgress: StateFlow<UploadProgress?> = _uploadProgress.asStateFlow()

    private val logLines = ArrayDeque<String>()
    private val logTime = SimpleDateFormat("HH:mm:ss", Locale.US)

    /**
     * Uploads the pending files, batchSize at a time, until none is left, the upload is cancelled
     * or an error stops the backup. Success carries the number of files uploaded.
     */
    suspend fun uploadPendingFiles(batchSize: Int, jobId: String?, bypassWifiCheck: Boolean): UploadResult<Int> {
        isCancelled = false
        hasShownPermissionNotification = false
        permissionDeniedFileTypes.clear()
        log("Backup upload started (job ${jobId ?: "-"})")
        checkAccountAndDeviceStatus(bypassWifiCheck)?.let { error ->
            log("Upload not started: ${error.message}")
            return UploadResult.Failure(error)
        }
        val totalFiles = fileRepository.getPendingFilesCount()
        _uploadProgress.value = UploadProgress(
            sessionId = System.currentTimeMillis(), totalFiles = totalFiles, completedFiles = 0,
            totalBytes = fileRepository.getTotalPendingSize(), uploadedBytes = 0, currentFileName = null,
            currentFileProgress = 0, currentFileSize = 0, currentFileUploadedBytes = 0,
            status = UploadStatus.INITIALIZING
        )
        adjustSemaphorePermits()

        val criticalError = AtomicReference<ErrorInfo?>(null)
        val firstFileStarted = AtomicBoolean(false)
        val uploadedCount = AtomicInteger(0)
        val batchUploaded = AtomicLong(0)
        val attempted = HashSet<Long>()
        while (!isCancelled && criticalError.get() == null) {
            val batch = fileRepository.getPendingFiles(attempted.size + batchSize).filter { it.id !in attempted }.take(batchSize).onEach { attempted.add(it.id) }
            if (batch.isEmpty()) break
            coroutineScope {
                uploadPendingFilesBlock(
                    this@ChunkedFileUploader, batch, criticalError, bypassWifiCheck, firstFileStarted,
                    uploadedCount, batchUploaded, totalFiles
                )
            }
        }

        if (!isCancelled && criticalError.get() == null) uploadedCount.addAndGet(uploadSpecialFiles())
        if (uploadedCount.get() > 0) {
            try {
                ensureDeviceId()?.let { api.updateLastUploadDate(UpdateLastUploadDateRequest(it)) }
                saveCurrentDeviceTimeUseCase()
            } catch (e: Exception) {
                Timber.w(e, "ChunkedFileUploader: could not record the upload date")
            }
        }
        val error = criticalError.get()
            ?: if (isCancelled) ErrorInfo(type = ErrorType.CANCELLED, message = "Upload cancelled") else null
        _uploadProgress.update { it?.copy(status = if (error == null) UploadStatus.COMPLETED else UploadStatus.FAILED, errorMessage = error?.message) }
        log("Backup upload ended: ${uploadedCount.get()} uploaded${error?.let { ", ${it.message}" } ?: ""}")
        return if (error == null) UploadResult.Success(uploadedCount.get()) else UploadResult.Failure(error)
    }

    /**
     * Uploads the export files that the contacts, call logs and messages scanners leave in filesDir
     * (for the selected types), records each one's version (the hash of its hash content) on the
     * server and in the preferences the scanners compare with, and removes the uploaded file.
     */
    private suspend fun uploadSpecialFiles(): Int {
        val selected = getSelectedDataSelectionsUseCase().first().map { it.folderType }
        val deviceId = ensureDeviceId() ?: return 0
        var uploaded = 0
        for ((type, name, code) in listOf(Triple("contacts", "contacts", MediaType.CONTACT), Triple("call_logs", "calllogs", MediaType.CALL), Triple("messages", "messages", MediaType.MESSAGE))) {
            val file = File(context.filesDir, "$name.$name")
            if (type !in selected || !file.exists() || file.length() == 0L) continue
            val now = System.currentTimeMillis()
            val folder = when (code) { MediaType.CONTACT -> "10"; MediaType.CALL -> "20"; else -> "30" }
            val entity = UserFileEntity(
                id = -code.value.toLong(), name = file.name, extension = name, localFilePath = file.absolutePath,
                size = file.length(), fileType = code.value, creationDate = now, modificationDate = now,
                userBackupPath = "1/$folder/${name}_$now.$name", isUploaded = false
            )
            val result = directS3Uploader.uploadFile(entity, file, deviceId)
            if (result !is UploadResult.Success) {
                log("Failed ${file.name}: ${(result as? UploadResult.Failure)?.errorInfo?.message}")
                continue
            }
            val version = HashUtils.generateHash(File(context.filesDir, "${name}_hash.txt").takeIf { it.exists() }?.readText() ?: "")
            try {
                api.updateDataVersion(when (code) {
                    MediaType.CONTACT -> UpdateDataVersionRequest(deviceId, contactsVersion = version)
                    MediaType.CALL -> UpdateDataVersionRequest(deviceId, callLogsVersion = version)
                    else -> UpdateDataVersionRequest(deviceId, messagesVersion = version)
                })
                setPreferenceUseCase("server_${type}_version", version)
            } catch (e: Exception) {
                Timber.w(e, "ChunkedFileUploader: could not record the $type version")
            }
            file.delete()
            log("Uploaded ${file.name}")
            uploaded++
        }
        return uploaded
    }

    fun cancelUpload() {
        isCancelled = true
        log("Upload cancelled")
    }

    fun getLogs(): String = synchronized(logLines) { logLines.joinToString("\n") }

    /** The account, device and backup conditions (network, battery ...) that must hold to upload. */
    internal suspend fun checkAccountAndDeviceStatus(bypassWifiCheck: Boolean): ErrorInfo? {
        backupValidationHelper.validateBackupConditions(bypassWifiCheck)?.let { return it }
        if (ensureDeviceId() == null) {
            return ErrorInfo(type = ErrorType.INVALID_DEVICE_ID, message = "This device is not registered", shouldStopBackup = true)
        }
        return null
    }

    /**
     * Uploads one file, retrying network failures and expired sessions with growing delays. A
     * file the server already holds is recorded as uploaded.
     */
    internal suspend fun uploadFileInChunks(
        entity: UserFileEntity,
        bypassWifiCheck: Boolean = false,
        canPause: Boolean = true
    ): UploadResult<UserFilesResponse.File> {
        if (!canPause) unpausable.add(entity.id)
        try {
            if (!backupPathValidator.isPathEligible(entity.userBackupPath)) {
                return UploadResult.Failure(ErrorInfo(type = ErrorType.UPLOAD_PATH_TOO_LONG, message = "Backup path exceeds server limit - file skipped"))
            }
            val deviceId = ensureDeviceId()
                ?: return UploadResult.Failure(ErrorInfo(type = ErrorType.INVALID_DEVICE_ID, message = "This device is not registered", shouldStopBackup = true))
            val content = when (val access = accessFile(entity)) {
                is FileAccessResult.Success -> access.file
                is FileAccessResult.Failed -> return UploadResult.Failure(
                    ErrorInfo(type = ErrorType.UPLOAD_FILE_NOT_FOUND, message = "File not found: ${access.reason}")
                )
            }
            try {
                while (true) {
                    if (isCancelled) return UploadResult.Failure(ErrorInfo(type = ErrorType.CANCELLED, message = "Upload cancelled"))
                    val size = content.length()
                    val result = directS3Uploader.uploadFile(entity, content, deviceId) { uploaded, total ->
                        val percent = if (total > 0) (uploaded * 100 / total).toInt() else 100
                        updateFileProgress(entity.id, entity.name ?: "", total, uploaded, percent)
                    }
                    when {
                        result is UploadResult.Success -> {
                            // the scanner's record becomes the server's record of the file, under its id
                            fileRepository.updateFileWithServerData(fileRepository.mapServerFileToEntity(result.data))
                            if (result.data.id != entity.id) fileRepository.deleteFile(entity.id)
                            directS3Uploader.triggerAIProcessing(entity, result.data.id, deviceId, content.absolutePath)
                            retryStates.remove(entity.id)
                            log("Uploaded ${entity.name} ($size bytes)")
                            return result
                        }
                        result is UploadResult.Failure && result.errorInfo.type == ErrorType.UPLOAD_FILE_ALREADY_EXISTS -> {
                            fileRepository.markFileAsUploaded(entity.id)
                            log("Already backed up: ${entity.name}")
                            return result
                        }
                        result is UploadResult.Failure && isRetryable(result.errorInfo) && !result.errorInfo.shouldStopBackup -> {
                            val state = retryStates.compute(entity.id) { _, s ->
                                (s ?: FileRetryState(entity.id)).copy(attempts = (s?.attempts ?: 0) + 1,
                                    lastAttemptTime = System.currentTimeMillis(), reason = result.errorInfo.message)
                            }!!
                            if (state.attempts > retryConfig.maxRetries) {
                                log("Failed ${entity.name}: ${result.errorInfo.message}")
                                retryStates.remove(entity.id)
                                return result
                            }
                            val wait = min(
                                (retryConfig.baseDelayMs * retryConfig.backoffMultiplier.pow(state.attempts - 1)).toLong(),
                                retryConfig.maxDelayMs
                            )
                            Timber.w("ChunkedFileUploader: retry ${state.attempts} for ${entity.name} in ${wait}ms - ${result.errorInfo.message}")
                            delay(wait)
                        }
                        else -> {
                            if (result is UploadResult.Failure) log("Failed ${entity.name}: ${result.errorInfo.message}")
                            return result
                        }
                    }
                }
            } finally {
                if (content.parentFile == uploadCacheDir()) content.delete()
            }
        } finally {
            unpausable.remove(entity.id)
        }
    }

    /**
     * Resumes a paused file. The parts already sent are kept by DirectS3Uploader, so the upload
     * goes on after the last one.
     */
    internal suspend fun uploadFileInChunksFromPosition(entity: UserFileEntity, lastCompletedChunk: Int, uploadSessionId: String) {
        Timber.d("ChunkedFileUploader: resuming ${entity.name} after part $lastCompletedChunk of session $uploadSessionId")
        val result = uploadFileInChunks(entity)
        if (result !is UploadResult.Paused) {
            markFileCompleted(entity.id)
            if (result is UploadResult.Success) {
                _uploadProgress.update {
                    it?.copy(completedFiles = it.completedFiles + 1, uploadedBytes = it.uploadedBytes + (entity.size ?: 0L))
                }
            }
        }
    }

    internal fun updateFileProgress(fileId: Long, fileName: String, fileSize: Long, uploadedBytes: Long, progress: Int) {
        val previous = activeUploadMap[fileId]
        activeUploadMap[fileId] = ActiveUploadInfo(
            fileId = fileId, fileName = fileName, fileSize = fileSize, uploadedBytes = uploadedBytes,
            progress = progress, startTime = previous?.startTime ?: System.currentTimeMillis(),
            isPendingPause = fileId in pauseSignals
        )
        _uploadProgress.update {
            it?.copy(
                currentFileName = fileName, currentFileProgress = progress, currentFileSize = fileSize,
                currentFileUploadedBytes = uploadedBytes, activeUploads = activeUploadMap.values.toList(),
                concurrentUploadCount = activeUploadMap.size
            )
        }
    }

    internal fun markFileCompleted(fileId: Long) {
        activeUploadMap.remove(fileId)
        _uploadProgress.update { it?.copy(activeUploads = activeUploadMap.values.toList(), concurrentUploadCount = activeUploadMap.size) }
    }

    internal fun shouldPauseUpload(fileId: Long): Boolean = fileId in pauseSignals && fileId !in unpausable

    internal fun clearPauseSignal(fileId: Long) {
        pauseSignals.remove(fileId)
    }

    internal fun addToPausedQueue(
        fileId: Long,
        fileName: String,
        fileSize: Long,
        completedParts: Int,
        totalParts: Int,
        progressBytes: Long,
        uploadSessionId: String
    ) {
        pausedQueue[fileId] = PausedUploadInfo(
            fileId = fileId, fileName = fileName, fileSize = fileSize, uploadedBytes = progressBytes,
            lastCompletedChunk = completedParts, totalChunks = totalParts, uploadSessionId = uploadSessionId
        )
        activeUploadMap.remove(fileId)
        publishPaused()
        log("Paused $fileName at part $completedParts/$totalParts")
    }

    /** On battery: pause every running file except the most advanced one. */
    internal fun signalScaleDown() {
        val keep = activeUploadMap.values.maxByOrNull { it.progress }?.fileId
        activeUploadMap.keys.filter { it != keep && it !in unpausable }.forEach { pauseSignals.add(it) }
        _uploadProgress.update { it?.copy(uploadMode = UploadMode.SCALING_DOWN) }
    }

    /** On charger: resume every paused file, the most advanced first. */
    internal fun resumeAllPausedConcurrently(scope: CoroutineScope) {
        val paused = pausedQueue.values.sortedWith(UploadRatioDescendingComparator())
        pausedQueue.clear()
        publishPaused()
        paused.forEach { info -> scope.launch { resumePausedUpload(info) } }
    }

    /** Sets the number of files uploaded at once from the throttler (battery and device). */
    internal suspend fun adjustSemaphorePermits() {
        currentSemaphorePermits = adaptiveThrottler.getMaxConcurrentUploads().coerceIn(1, MAX_PARALLEL_FILES)
        _uploadProgress.update {
            it?.copy(
                uploadMode = when {
                    pausedQueue.isNotEmpty() -> UploadMode.SCALING_DOWN
                    currentSemaphorePermits > 1 -> UploadMode.CONCURRENT
                    else -> UploadMode.SINGLE
                }
            )
        }
    }

    internal fun startChargingStateMonitor(scope: CoroutineScope) {
        chargingStateMonitorJob?.cancel()
        chargingStateMonitorJob = scope.launch {
            val battery = adaptiveThrottler.batteryMonitor
            battery.initialize()
            var previous = battery.confirmedChargingState.value
            battery.confirmedChargingState.collect { charging ->
                previous = handleChargingState(previous, charging, scope)
            }
        }
    }

    internal fun showPermissionRevokedNotification(fileType: FileType) {
        val dataType = when (fileType) {
            FileType.PHOTO -> "photos"
            FileType.VIDEO -> "videos"
            FileType.AUDIO -> "music"
            FileType.DOCUMENT -> "documents"
            FileType.CONTACTS -> "contacts"
            FileType.MESSAGES -> "messages"
            FileType.CALL_LOGS -> "call_logs"
            else -> return
        }
        permissionNotificationHelper.showPermissionErrorNotification(
            context, mapOf(dataType to permissionChecker.checkPermissionForDataType(context, dataType))
        )
    }

    internal fun isImageFile(fileType: Int?): Boolean = fileType == FileType.PHOTO.value

    internal fun isVideoFile(fileType: Int?): Boolean = fileType == FileType.VIDEO.value

    internal suspend fun generateSmallThumbnail(file: File, fileType: Int, contentUri: String?): ByteArray? =
        thumbnail(file, fileType, SMALL_THUMB_PX)

    internal suspend fun generateLargeThumbnail(file: File, fileType: Int, contentUri: String?): ByteArray? =
        thumbnail(file, fileType, LARGE_THUMB_PX)

    internal suspend fun applyThumbnailThrottling() = adaptiveThrottler.applyThumbnailDelay()

    private suspend fun thumbnail(file: File, fileType: Int, px: Int): ByteArray? = withContext(Dispatchers.IO) {
        try {
            val bitmap = if (isVideoFile(fileType)) {
                ThumbnailUtils.createVideoThumbnail(file, Size(px, px), null)
            } else {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(file.path, bounds)
                var sample = 1
                while (bounds.outWidth / (sample * 2) >= px && bounds.outHeight / (sample * 2) >= px) sample *= 2
                BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
            } ?: return@withContext null
            val scale = px.toFloat() / maxOf(bitmap.width, bitmap.height)
            val scaled = if (scale < 1f) {
                Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
            } else {
                bitmap
            }
            ByteArrayOutputStream().use { out ->
                scaled.compress(Bitmap.CompressFormat.JPEG, 80, out)
                out.toByteArray()
            }
        } catch (e: Exception) {
            Timber.w(e, "ChunkedFileUploader: no thumbnail for ${file.name}")
            null
        }
    }

    /** The file to read: the local path when readable, else a copy of its content URI. */
    private suspend fun accessFile(entity: UserFileEntity): FileAccessResult = withContext(Dispatchers.IO) {
        try {
            val path = entity.localFilePath ?: entity.filePath
            val local = path?.let { File(it) }
            if (local != null && local.isFile && local.canRead()) return@withContext FileAccessResult.Success(local)
            val uri = entity.contentUri ?: return@withContext FileAccessResult.Failed("no readable path for ${entity.name}")
            val copy = File(uploadCacheDir().apply { mkdirs() }, "${entity.id}.${entity.extension ?: "bin"}")
            val input = context.contentResolver.openInputStream(Uri.parse(uri))
                ?: return@withContext FileAccessResult.Failed("cannot open $uri")
            input.use { source -> copy.outputStream().use { source.copyTo(it) } }
            FileAccessResult.Success(copy)
        } catch (e: Exception) {
            FileAccessResult.Failed(e.message ?: e.javaClass.simpleName)
        }
    }

    private fun uploadCacheDir() = File(context.cacheDir, "upload")

    private suspend fun ensureDeviceId(): Int? =
        (ensureDeviceRegisteredUseCase() as? DeviceVerificationResult.Success)?.deviceId

    private fun isRetryable(error: ErrorInfo): Boolean = error.type in setOf(
        ErrorType.UPLOAD_NETWORK_UNSTABLE, ErrorType.UPLOAD_TIMEOUT, ErrorType.UPLOAD_CHUNK_FAILED,
        ErrorType.INVALID_MULTIPART_UPLOAD_ID, ErrorType.NETWORK_ERROR, ErrorType.NETWORK_TIMEOUT
    )

    private fun publishPaused() {
        _uploadProgress.update {
            it?.copy(
                pausedUploads = pausedQueue.values.sortedWith(ProgressDescendingComparator()),
                activeUploads = activeUploadMap.values.toList()
            )
        }
    }

    private fun log(message: String) {
        synchronized(logLines) {
            logLines.addLast("${logTime.format(Date())} $message")
            while (logLines.size > MAX_LOG_LINES) logLines.removeFirst()
        }
    }
}

/** Runs one file of a batch; returns the error that stops the backup, if any. */
internal suspend fun uploadFileResult(
    uploader: ChunkedFileUploader,
    file: UserFileEntity,
    criticalError: AtomicReference<ErrorInfo?>,
    bypassWifiCheck: Boolean,
    index: Int,
    firstFileStarted: AtomicBoolean,
    totalFilesUploaded: AtomicInteger,
    batchUploaded: AtomicLong,
    totalFilesToUpload: Int
): ErrorInfo? = FileUploadTask(
    uploader, file, criticalError, bypassWifiCheck, index, firstFileStarted, totalFilesUploaded,
    batchUploaded, totalFilesToUpload
).run()
