package com.obrono.gcloudbackup.data.remote.upload

import android.content.Context
import android.webkit.MimeTypeMap
import com.obrono.gcloudbackup.ai.orchestrator.AIProcessingOrchestrator
import com.obrono.gcloudbackup.ai.orchestrator.AIProcessingResult
import com.obrono.gcloudbackup.ai.uploader.AIDataUploader
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.AbortDirectUploadRequest
import com.obrono.gcloudbackup.data.remote.dto.ApiErrorResponse
import com.obrono.gcloudbackup.data.remote.dto.InitiateDirectUploadRequest
import com.obrono.gcloudbackup.data.remote.dto.InitiateDirectUploadResponse
import com.obrono.gcloudbackup.data.remote.dto.PartETagDto
import com.obrono.gcloudbackup.data.remote.dto.PresignedUrlDto
import com.obrono.gcloudbackup.data.remote.dto.UserFilesResponse
import com.obrono.gcloudbackup.data.remote.model.UploadMetadata
import com.obrono.gcloudbackup.domain.repository.AuthRepository
import com.obrono.gcloudbackup.domain.usecase.files.ExtractFileMetadataUseCase
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import timber.log.Timber

/**
 * Uploads a file straight to object storage: the server opens a session with presigned part URLs,
 * each 8 MiB part is PUT to its URL, and the server then finalizes the file. The parts done so far
 * are saved, so an interrupted or paused upload goes on from where it stopped.
 */
@Singleton
class DirectS3Uploader @Inject constructor(
    internal val api: Apis,
    okHttpClient: OkHttpClient,
    internal val extractFileMetadataUseCase: ExtractFileMetadataUseCase,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val chunkedFileUploaderProvider: Provider<ChunkedFileUploader>,
    private val aiProcessingOrchestrator: AIProcessingOrchestrator,
    private val aiDataUploader: AIDataUploader,
    private val authRepository: AuthRepository,
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val PART_SIZE = 8388608L
        private const val PARALLEL_PARTS = 3
        private const val PROGRESS_PREFS = "direct_upload_progress"
    }

    /** Part PUTs go to the presigned URLs; the auth interceptor leaves those without a bearer. */
    internal val s3UploadClient: OkHttpClient = okHttpClient

    /** Resolved on use: the uploader and this class refer to each other. */
    internal val chunkedFileUploader: ChunkedFileUploader get() = chunkedFileUploaderProvider.get()

    private val gson = Gson()
    private val progressPrefs by lazy { context.getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE) }

    /**
     * Uploads contentFile as the backup of file. A signed-out app uploads nothing.
     */
    suspend fun uploadFile(
        file: UserFileEntity,
        contentFile: File,
        deviceId: Int,
        onProgress: ((bytesUploaded: Long, totalBytes: Long) -> Unit)? = null
    ): UploadResult<UserFilesResponse.File> {
        if (!authRepository.isAuthenticated()) {
            return UploadResult.Failure(
                ErrorInfo(type = ErrorType.ACCOUNT_DELETED, message = "Not signed in", shouldStopBackup = true)
            )
        }
        return uploadFileBody(file, contentFile, deviceId, onProgress)
    }

    internal suspend fun initiateUpload(
        file: UserFileEntity,
        deviceId: Int,
        fileSize: Long,
        totalParts: Int
    ): UploadResult<InitiateDirectUploadResponse> {
        if (chunkedFileUploader.shouldPauseUpload(file.id)) return UploadResult.Paused(0, totalParts)
        val response = api.initiateDirectUpload(
            InitiateDirectUploadRequest(
                fileDeviceID = deviceId,
                fileSize = fileSize,
                path = file.userBackupPath ?: "",
                fileModificationDate = file.modificationDate ?: System.currentTimeMillis(),
                fileUri = file.contentUri,
                fileType = (file.fileType ?: 0).toString(),
                storageType = "S3",
                partSize = PART_SIZE
            )
        )
        val body = response.body()
        if (!response.isSuccessful || body == null || !body.result) return UploadResult.Failure(errorOf(response))
        if (body.totalParts != totalParts) {
            Timber.w("DirectS3Uploader: server counts ${body.totalParts} parts, local count is $totalParts")
        }
        return UploadResult.Success(body)
    }

    internal suspend fun refreshPresignedUrls(
        uploadSessionId: String,
        partNumbers: List<Int>
    ): Pair<List<PresignedUrlDto>, Int> = refreshPresignedUrlsBlock(uploadSessionId, partNumbers)

    /**
     * Uploads the parts not yet in completedParts, a few at a time. Before each part the pause
     * signal and the network are checked; URLs close to expiry, or refused with 403, are renewed.
     * Each finished part is saved, so a later call resumes after it.
     */
    internal suspend fun uploadPartsToS3(
        uploadSessionId: String,
        file: File,
        uploadPath: String,
        modificationDate: Long,
        deviceId: Int,
        totalParts: Int,
        presignedUrls: List<PresignedUrlDto>,
        urlExpiresIn: Int,
        completedParts: Map<Int, String>,
        onProgress: ((bytesUploaded: Long, totalBytes: Long) -> Unit)?,
        fileId: Long,
        fileName: String
    ): List<PartETagDto> = coroutineScope {
        val fileSize = file.length()
        val urls = ConcurrentHashMap<Int, String>()
        presignedUrls.forEach { urls[it.partNumber] = it.url }
        var urlsExpireAt = System.currentTimeMillis() + urlExpiresIn * 1000L
        val done = ConcurrentHashMap(completedParts)
        val uploaded = AtomicLong(done.keys.sumOf { partLength(it, fileSize) })
        val refreshLock = Mutex()
        val gate = Semaphore(PARALLEL_PARTS)

        suspend fun renew(parts: List<Int>) = refreshLock.withLock {
            val (fresh, expiresIn) = refreshPresignedUrls(uploadSessionId, parts)
            fresh.forEach { urls[it.partNumber] = it.url }
            urlsExpireAt = System.currentTimeMillis() + expiresIn * 1000L
        }

        (1..totalParts).filter { !done.containsKey(it) }.map { part ->
            async(Dispatchers.IO) {
                gate.withPermit {
                    if (chunkedFileUploader.shouldPauseUpload(fileId)) {
                        throw UploadPausedException(fileId, fileName, uploadSessionId, done.size, totalParts)
                    }
                    if (!networkConnectivityManager.isCurrentlyConnected()) {
                        throw IOException("No network connection")
                    }
                    val data = readPart(file, part, fileSize)
                    if (urls[part] == null || System.currentTimeMillis() > urlsExpireAt - 60_000) {
                        renew((1..totalParts).filter { !done.containsKey(it) })
                    }
                    val eTag = try {
                        uploadPartToS3Block(data, urls.getValue(part), part)
                    } catch (e: S3ForbiddenException) {
                        renew(listOf(e.partNumber))
                        uploadPartToS3Block(data, urls.getValue(part), part)
                    }
                    done[part] = eTag
                    saveUploadProgress(uploadPath, modificationDate, deviceId, UploadProgress(uploadSessionId, uploadPath, modificationDate, totalParts, HashMap(done)))
                    onProgress?.invoke(uploaded.addAndGet(data.size.toLong()), fileSize)
                }
            }
        }.awaitAll()

        done.map { (number, eTag) -> PartETagDto(number, eTag) }.sortedWith(PartNumberComparator())
    }

    internal suspend fun abortUpload(uploadSessionId: String) {
        try {
            api.abortDirectUpload(AbortDirectUploadRequest(uploadSessionId))
        } catch (e: Exception) {
            Timber.w(e, "DirectS3Uploader: abort failed for session $uploadSessionId")
        }
    }

    internal suspend fun finalizeUpload(
        uploadSessionId: String,
        parts: List<PartETagDto>,
        metadata: UploadMetadata,
        thumbnailSm: ByteArray?,
        thumbnailBig: ByteArray?,
        uploadPath: String,
        modificationDate: Long,
        deviceId: Int
    ): UploadResult<UserFilesResponse.File> {
        val text = "text/plain".toMediaType()
        val json = "application/json".toMediaType()
        val jpeg = "image/jpeg".toMediaType()
        val pathHash = MessageDigest.getInstance("SHA-256")
            .digest("$uploadPath|$modificationDate".toByteArray())
            .joinToString("") { "%02x".format(it) }
        val response = api.finalizeDirectUpload(
            uploadSessionId = uploadSessionId.toRequestBody(text),
            parts = gson.toJson(parts).toRequestBody(json),
            thumbExtension = "jpg".toRequestBody(text),
            metadata = gson.toJson(metadata).toRequestBody(json),
            smallThumbStream = thumbnailSm?.let {
                MultipartBody.Part.createFormData("smallThumbStream", "small.jpg", it.toRequestBody(jpeg))
            },
            largeThumbStream = thumbnailBig?.let {
                MultipartBody.Part.createFormData("largeThumbStream", "large.jpg", it.toRequestBody(jpeg))
            },
            pathHash = pathHash.toRequestBody(text),
            deviceId = deviceId.toString().toRequestBody(text),
            extension = uploadPath.substringAfterLast('.', "").toRequestBody(text)
        )
        val file = response.body()?.file
        if (!response.isSuccessful || response.body()?.result != true || file == null) {
            return UploadResult.Failure(errorOf(response))
        }
        return UploadResult.Success(file)
    }

    /**
     * Runs the on-device analysis of an uploaded photo and sends what it finds (labels, text,
     * faces) for the backed-up file.
     */
    internal suspend fun triggerAIProcessing(file: UserFileEntity, backupFileId: Long, deviceId: Int, filePath: String) {
        if (!chunkedFileUploader.isImageFile(file.fileType)) return
        try {
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePath.substringAfterLast('.', "").lowercase())
            val result = aiProcessingOrchestrator.processImage(file.id, filePath, mimeType, deviceId)
            if (result is AIProcessingResult.Success) {
                aiDataUploader.uploadAIDataWithRetry(backupFileId, deviceId, result.aiData)
            }
        } catch (e: Exception) {
            Timber.w(e, "DirectS3Uploader: AI processing failed for ${file.name}")
        }
    }

    internal fun sanitizeETag(eTag: String): String = eTag.trim().trim('"')

    internal fun loadUploadProgress(path: String, modificationDate: Long, deviceId: Int): UploadProgress? {
        val json = progressPrefs.getString(progressKey(path, modificationDate, deviceId), null) ?: return null
        return try {
            gson.fromJson(json, UploadProgress::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private fun saveUploadProgress(path: String, modificationDate: Long, deviceId: Int, progress: UploadProgress) {
        synchronized(this) {
            progressPrefs.edit().putString(progressKey(path, modificationDate, deviceId), gson.toJson(progress)).apply()
        }
    }

    internal fun clearUploadProgress(path: String, modificationDate: Long, deviceId: Int) {
        progressPrefs.edit().remove(progressKey(path, modificationDate, deviceId)).apply()
    }

    private fun progressKey(path: String, modificationDate: Long, deviceId: Int) = "$deviceId|$modificationDate|$path"

    private fun partLength(part: Int, fileSize: Long): Long =
        (fileSize - (part - 1) * PART_SIZE).coerceIn(0L, PART_SIZE)

    private suspend fun readPart(file: File, part: Int, fileSize: Long): ByteArray = withContext(Dispatchers.IO) {
        val data = ByteArray(partLength(part, fileSize).toInt())
        RandomAccessFile(file, "r").use {
            it.seek((part - 1) * PART_SIZE)
            it.readFully(data)
        }
        data
    }

    /** The server's error body (error_code, message) mapped as the app maps API errors; one that stops a backup stops it. */
    private fun errorOf(response: Response<*>): ErrorInfo {
        val error = try {
            response.errorBody()?.string()?.let { gson.fromJson(it, ApiErrorResponse::class.java) }
        } catch (e: Exception) {
            null
        }
        val info = if (error != null && error.errorCode != 0) {
            ErrorHandler.mapErrorCode(error.errorCode, error.message, response.code())
        } else {
            ErrorHandler.mapHttpError(response.code(), error?.message)
        }
        return info.copy(shouldStopBackup = ErrorHandler.shouldStopBackup(info))
    }
}
