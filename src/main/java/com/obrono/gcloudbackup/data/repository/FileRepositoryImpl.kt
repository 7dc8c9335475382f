package com.obrono.gcloudbackup.data.repository

import android.content.Context
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.application.common.convertServerPathToLocalPath
import com.obrono.gcloudbackup.data.local.dao.FileInfoWithPaths
import com.obrono.gcloudbackup.data.local.dao.FilePathResult
import com.obrono.gcloudbackup.data.local.dao.LocalFilePathResult
import com.obrono.gcloudbackup.data.local.dao.PendingBackupPathRow
import com.obrono.gcloudbackup.data.local.dao.PhotoDetailsResult
import com.obrono.gcloudbackup.data.local.dao.ThumbnailBatchResult
import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.DeleteFileRequestBody
import com.obrono.gcloudbackup.data.remote.dto.DeleteFilesResponse
import com.obrono.gcloudbackup.data.remote.dto.DownloadLinkResponse
import com.obrono.gcloudbackup.data.remote.dto.GetFilesChangesResponse
import com.obrono.gcloudbackup.data.remote.dto.ToggleFavoritRequestBody
import com.obrono.gcloudbackup.data.remote.dto.UserColdJobsResponse
import com.obrono.gcloudbackup.data.remote.dto.UserFilesResponse
import com.obrono.gcloudbackup.data.remote.dto.UserJobFilesResponse
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.domain.model.FileChangeType
import com.obrono.gcloudbackup.domain.model.SortingFieldType
import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.PreferenceKeys
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.util.ErrorHandler
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Files of the user: the UserFileEntity table through UserFileDao, and the files endpoints of the
 * server. The helpers beside this class (getDownloadLinks, collectUserJobFiles, SetFavoriteStatusFlow
 * ...) hold the longer flows.
 */
@Singleton
class FileRepositoryImpl @Inject constructor(
    internal val api: Apis,
    internal val userFileDao: UserFileDao,
    internal val userDevicesDao: UserDevicesDao,
    @ApplicationContext internal val context: Context,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase
) : FileRepository {

    /**
     * Emits the whole list once, then again whenever the photo count changes.
     */
    override fun observeAllFilesPaginated(pageSize: Int, minPageSize: Int): Flow<List<PhotoModel>> = channelFlow {
        val reloadRequests = Channel<Unit>(Channel.CONFLATED)
        launch { observePhotoCountAndReload(this@FileRepositoryImpl, reloadRequests) }
        for (request in reloadRequests) {
            val list = getAllPhotos(pageSize, minPageSize)
            logEmittedFiles(list)
            send(list)
        }
    }

    @Deprecated(
        message = "Causes CursorWindow crashes with 8,000+ photos. Use observeAllFilesPaginated() instead.",
        replaceWith = ReplaceWith("observeAllFilesPaginated()")
    )
    override fun observeAllFiles(): Flow<List<PhotoModel>> = userFileDao.observeAllFiles()

    override suspend fun deleteFile(fileId: Long) = userFileDao.deleteFile(fileId)

    override suspend fun getFileById(id: Long): UserFileEntity? = userFileDao.getFileById(id)

    override suspend fun getFileByPath(filePath: String): UserFileEntity? = userFileDao.getFileByPath(filePath)

    override suspend fun deleteFilesByIds(ids: List<Long>) = userFileDao.deleteFilesByIds(ids)

    override suspend fun clearPendingFiles() = userFileDao.deletePendingFiles()

    override suspend fun markFilesAsDeleted(ids: List<Long>) = userFileDao.markFilesAsDeleted(ids)

    override suspend fun deleteFilesFromServer(fileIds: List<Long>): Flow<RequestState<DeleteFilesResponse>> = flow {
        emit(RequestState.Loading)
        try {
            val deviceId = userDevicesDao.getCurrentDevice()?.deviceID ?: 0
            val files = fileIds.map { fileId ->
                DeleteFileRequestBody.FileToDelete(
                    fileID = fileId,
                    fileDeviceID = (userFileDao.getDeviceIdByFileId(fileId) ?: deviceId).toString()
                )
            }
            val response = api.deleteFiles(DeleteFileRequestBody(deviceID = deviceId.toString(), files = files))
            if (response.result) {
                userFileDao.markFilesAsDeleted(fileIds)
                emit(RequestState.Success(response))
            } else {
                emit(RequestState.Error(ErrorHandler.mapErrorCode(response.errorCode, response.message)))
            }
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override suspend fun getUserColdJobsPaginated(nextMarker: Int, limit: Int): Flow<RequestState<UserColdJobsResponse>> = flow {
        emit(RequestState.Loading)
        try {
            val response = api.getUserColdJobs(nextMarker, limit)
            val body = response.body()
            if (response.isSuccessful && body != null && body.result == true) {
                emit(RequestState.Success(body))
            } else {
                emit(RequestState.Error(body?.message ?: "Failed to get cold jobs: ${response.code()}"))
            }
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override suspend fun getUserJobFiles(jobId: String, nextMarker: String?, limit: Int): Flow<RequestState<UserJobFilesResponse>> = flow {
        collectUserJobFiles(this@FileRepositoryImpl, jobId, nextMarker, limit)
    }

    override suspend fun downloadFileWithProgress(
        sourceUrl: String,
        destinationFile: File,
        onProgress: (downloaded: Long, total: Long) -> Unit
    ): Flow<Boolean> = flow {
        downloadFileWithProgress(sourceUrl, this@FileRepositoryImpl, destinationFile, onProgress)
    }

    override suspend fun getDownloadLinks(filesId: List<Long>): Flow<RequestState<DownloadLinkResponse>> = flow {
        getDownloadLinks(filesId, this@FileRepositoryImpl)
    }

    /**
     * Reads every page of the user's files from the server and maps each file to an entity.
     */
    override fun getUserFilesFromServer(): Flow<RequestState<List<UserFileEntity>>> = flow {
        emit(RequestState.Loading)
        try {
            val sortingField = getPreferenceUseCase(PreferenceKeys.SYNC_SORTING_FIELD, 0).first()
            val sortingOption = getPreferenceUseCase(PreferenceKeys.SYNC_SORTING_OPTION, 0).first()
            val files = mutableListOf<UserFileEntity>()
            var nextMarker: String? = null
            do {
                val response = api.getUserFiles(
                    nextMarker = nextMarker,
                    limit = 1000,
                    sortingField = sortingField,
                    sortingOption = sortingOption
                )
                if (!response.result) {
                    emit(RequestState.Error(ErrorHandler.mapErrorCode(response.errorCode, response.message)))
                    return@flow
                }
                response.files.forEach { files.add(mapServerFileToEntity(it)) }
                nextMarker = response.nextMarker.takeIf { it.isNotEmpty() && response.files.isNotEmpty() }
            } while (nextMarker != null)
            // A file of this phone is one record: the scanner's record of it gives way to the server's
            files.forEach { f ->
                f.localFilePath?.let { userFileDao.getFileByPath(it) }?.takeIf { it.id != f.id }?.let { userFileDao.deleteFile(it.id) }
            }
            userFileDao.insertFiles(files)
            // The whole list is in: the initial file sync is complete (albums wait for it)
            setPreferenceUseCase(PreferenceKeys.SYNC_SORTING_FIELD, SortingFieldType.BY_ID.value)
            setPreferenceUseCase(PreferenceKeys.SYNC_NEXT_MARKER, "-1")
            emit(RequestState.Success(files))
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    /**
     * True when the server lists at least one cold job for the user.
     */
    override suspend fun getUserColdJobs(): Boolean {
        return try {
            val body = api.getUserColdJobs(1, 1).body()
            body?.result == true && !body.jobs.isNullOrEmpty()
        } catch (e: Exception) {
            Timber.e(e, "FileRepositoryImpl: getUserColdJobs failed")
            false
        }
    }

    /**
     * Applies one page of file changes to the local table and stores the next marker.
     */
    override suspend fun getFilesChanges(nextMarker: String?, limit: Int): Flow<RequestState<GetFilesChangesResponse>> = flow {
        emit(RequestState.Loading)
        try {
            val response = api.getFilesChanges(nextMarker = nextMarker, limit = limit)
            if (response.result == true) {
                val groupedChanges: Map<FileChangeType, List<Long>> = response.filesChanges.orEmpty()
                    .filter { it.type != null && it.fileId != null }
                    .groupBy({ it.type!! }, { it.fileId!! })
                ApplyBulkDatabaseUpdates(groupedChanges, this@FileRepositoryImpl)()
                response.nextMarker?.let {
                    setPreferenceUseCase(PreferenceKeys.FILES_CHANGES_NEXT_MARKER, it)
                }
                emit(RequestState.Success(response))
            } else {
                emit(RequestState.Error(response.message ?: "Failed to get files changes"))
            }
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override suspend fun initiateColdJob(jobId: Int): Flow<RequestState<DefaultResponse>> = flow {
        collectColdJobInitiation(this@FileRepositoryImpl, jobId)
    }

    override suspend fun downloadFile(sourceUrl: String, destinationFile: File): Flow<Boolean> = flow {
        try {
            val response = api.downloadFile(sourceUrl)
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                emit(false)
                return@flow
            }
            destinationFile.parentFile?.mkdirs()
            DownloadFileStreamCopy(destinationFile, body)()
            emit(true)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e, "FileRepositoryImpl: downloadFile failed")
            emit(false)
        }
    }

    override suspend fun isFileColdStorage(fileId: Long): Boolean = userFileDao.isFileColdStorage(fileId)

    override suspend fun resetByIdMarker() {
        setPreferenceUseCase(PreferenceKeys.SYNC_BY_ID_MARKER, "")
    }

    override suspend fun countAllPhotos(): Int = userFileDao.countAllPhotos()

    override suspend fun getPhotosPaginated(page: Int, pageSize: Int): List<PhotoModel> =
        getPhotosPaginated(this, page, pageSize)

    /**
     * Reads page after page; when a page fails (a cursor window too small for it), the page size is
     * halved down to minPageSize before giving up.
     */
    override suspend fun getAllPhotos(pageSize: Int, minPageSize: Int): List<PhotoModel> {
        val all = mutableListOf<PhotoModel>()
        var size = pageSize
        while (true) {
            val pageRows = try {
                userFileDao.getPhotosPaginated(limit = size, offset = all.size)
            } catch (e: Exception) {
                if (size <= minPageSize) throw e
                size = maxOf(size / 2, minPageSize)
                Timber.w(e, "FileRepositoryImpl: page read failed, retrying with page size $size")
                continue
            }
            all.addAll(pageRows)
            if (pageRows.size < size) return all
        }
    }

    override suspend fun getPhotoYearCounts(): Map<String, Int> {
        val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()).toLong()
        return userFileDao.getPhotoYearCounts(offset).associate { it.year.toString() to it.photoCount }
    }

    override suspend fun markFileAsUploadedWithLocalThumbnail(fileId: Long, localPath: String) =
        userFileDao.markFileAsUploadedWithLocalThumbnail(fileId, localPath)

    override suspend fun markFileAsUploaded(fileId: Long) = userFileDao.markFileAsUploaded(fileId)

    override suspend fun getPendingFilesCount(): Int = userFileDao.getPendingFilesCount()

    override suspend fun getHighestId(): Long = userFileDao.getHighestId() ?: 0L

    override suspend fun getSyncStatus(): String =
        "${userFileDao.getUploadedFileCount()}/${userFileDao.getTotalFileCount()}"

    override suspend fun setFavoriteStatus(files: Map<Long, Boolean>): Flow<RequestState<SetFavoriteResult>> =
        flow<RequestState<SetFavoriteResult>> {
            SetFavoriteStatusFlow(files, this@FileRepositoryImpl)(this)
        }

    @Deprecated(message = "Use setFavoriteStatus for all favorite operations")
    override suspend fun toggleFileFavorite(fileId: Long, isSet: Boolean): Flow<RequestState<DefaultResponse>> = flow {
        emit(RequestState.Loading)
        try {
            val response = api.toggleFileFavorite(
                ToggleFavoritRequestBody(
                    fileDeviceID = userFileDao.getDeviceIdByFileId(fileId),
                    fileID = fileId,
                    isSet = isSet
                )
            )
            if (response.result) {
                userFileDao.updateFileFavoriteStatus(fileId, if (isSet) 1 else 0)
                emit(RequestState.Success(response))
            } else {
                emit(RequestState.Error(ErrorHandler.mapErrorCode(response.errorCode, response.message)))
            }
        } catch (e: Exception) {
            emit(RequestState.Error(ErrorHandler.mapException(e)))
        }
    }

    override suspend fun mapServerFileToEntity(serverFile: UserFilesResponse.File): UserFileEntity =
        UserFileEntity(
            id = serverFile.id,
            userID = serverFile.userID,
            deviceID = serverFile.deviceID,
            name = serverFile.name,
            parentPath = serverFile.parentPath,
            devicePath = serverFile.devicePath,
            size = serverFile.size,
            type = serverFile.type,
            fileType = serverFile.fileType,
            fileFlags = serverFile.fileFlags,
            s3Key = serverFile.s3Key,
            filePath = serverFile.filePath,
            userBackupPath = serverFile.userBackupPath,
            // this phone's own files keep their place on the phone (the path they were backed up from)
            localFilePath = serverFile.devicePath.takeIf { it.isNotEmpty() && serverFile.deviceID == userDevicesDao.getCurrentDevice()?.deviceID }
                ?.convertServerPathToLocalPath(),
            extension = serverFile.extension,
            flag = serverFile.flag,
            creationDate = serverFile.createDate,
            modificationDate = serverFile.modificationDate,
            smallThumb = serverFile.smallThumb,
            largeThumb = serverFile.largeThumb,
            videoThumb = serverFile.videoThumb,
            isColdStorage = serverFile.isColdStorage,
            isFavourite = if (serverFile.isFavorite) 1 else 0,
            isUploaded = true,
            contentUri = serverFile.fileUri,
            width = serverFile.metadata?.width,
            height = serverFile.metadata?.height,
            make = serverFile.metadata?.make,
            model = serverFile.metadata?.model,
            dateTaken = serverFile.metadata?.dateTaken,
            gpsLatitude = serverFile.metadata?.gpsLatitude,
            gpsLongitude = serverFile.metadata?.gpsLongitude,
            location = serverFile.metadata?.location
        )

    /**
     * The initial sync is complete once the sync marker holds the end value "-1".
     */
    override suspend fun isInitialSyncComplete(): Boolean =
        getPreferenceUseCase(PreferenceKeys.SYNC_NEXT_MARKER, "").first() == "-1"

    override suspend fun resetSyncState() {
        setPreferenceUseCase(PreferenceKeys.SYNC_NEXT_MARKER, "")
        setPreferenceUseCase(PreferenceKeys.FILES_CHANGES_NEXT_MARKER, "")
        setPreferenceUseCase(PreferenceKeys.SYNC_BY_ID_MARKER, "")
    }

    override suspend fun getFilePathById(id: Long): String? = userFileDao.getFilePathById(id)

    override suspend fun getLocalFilePathById(id: Long): String? =
        userFileDao.getLocalFilePathById(id) ?: userFileDao.getFileById(id)?.let { otherDevicePath(it) }

    override suspend fun getFilePathsByIds(ids: List<Long>): List<FilePathResult> = userFileDao.getFilePathsByIds(ids)

    override suspend fun getListLocalFilePathsByIds(ids: List<Long>): List<LocalFilePathResult> =
        userFileDao.getListLocalFilePathsByIds(ids)
            .map { it.copy(localFilePath = it.localFilePath ?: userFileDao.getFileById(it.id)?.let { f -> otherDevicePath(f) }) }

    /** A file of another device of the account is restored, downloaded and shared by its place there, as a path of this phone. */
    private suspend fun otherDevicePath(file: UserFileEntity): String? =
        file.devicePath?.takeIf { it.isNotEmpty() && file.deviceID != userDevicesDao.getCurrentDevice()?.deviceID }
            ?.convertServerPathToLocalPath()

    /**
     * Deletes the files on this device and forgets the local paths of those no longer there; the rows stay.
     */
    override suspend fun deleteFilesLocally(fileIds: List<Long>): DeleteResult {
        return try {
            val notDeleted = mutableSetOf<Long>()
            userFileDao.getListLocalFilePathsByIds(fileIds).forEach { result ->
                result.localFilePath?.let { if (!File(it).delete() && File(it).exists()) notDeleted.add(result.id) }
            }
            userFileDao.clearLocalFilePaths(fileIds - notDeleted)
            if (notDeleted.isEmpty()) DeleteResult.Success
            else DeleteResult.Failure("Could not delete ${notDeleted.size} local file(s)")
        } catch (e: Exception) {
            Timber.e(e, "FileRepositoryImpl: deleteFilesLocally failed")
            DeleteResult.Failure(e.message ?: "Unknown error occurred")
        }
    }

    override suspend fun updateFileWithServerData(fileEntity: UserFileEntity) = userFileDao.insertFile(fileEntity)

    override suspend fun getPendingFiles(limit: Int): List<UserFileEntity> = userFileDao.getPendingFiles(limit)

    override suspend fun getFileTypeById(id: Long): Int = userFileDao.getFileTypeById(id) ?: 0

    override suspend fun getPendingFilesWithLongBackupPaths(minChars: Int): List<PendingBackupPathRow> =
        userFileDao.getPendingFilesWithLongBackupPaths(minChars)

    override suspend fun clearLocalFilePaths(ids: List<Long>) = userFileDao.clearLocalFilePaths(ids)

    /**
     * Returns how many pending files of the type were removed.
     */
    override suspend fun deletePendingFilesByType(fileType: Int): Int {
        val count = userFileDao.getPendingFilesCountByType(fileType)
        userFileDao.deletePendingFilesByType(fileType)
        return count
    }

    override suspend fun updateLastUploadedChunkIndex(fileId: Long, chunkIndex: Int) =
        userFileDao.updateLastUploadedChunkIndex(fileId, chunkIndex)

    override suspend fun getTotalPendingSize(): Long = userFileDao.getTotalPendingSize()

    override suspend fun getThumbnailForPhoto(photoId: Long, isVideo: Boolean): String =
        userFileDao.getThumbnailForPhoto(photoId, isVideo) ?: ""

    override suspend fun getLargeThumbnailForPhoto(photoId: Long, isVideo: Boolean): String? =
        userFileDao.getLargeThumbnailForPhoto(photoId, isVideo)

    override suspend fun getThumbnailsBatch(photoIds: List<Long>): Map<Long, ThumbnailBatchResult> =
        userFileDao.getThumbnailsBatch(photoIds).associateBy { it.id }

    override suspend fun getFileInfoWithPaths(photoId: Long): FileInfoWithPaths? =
        userFileDao.getFileInfoWithPaths(photoId)

    override suspend fun getPhotoDetails(photoId: Long): PhotoDetailsResult? = userFileDao.getPhotoDetailsById(photoId)

    override suspend fun getFilesInfoWithPaths(photoIds: List<Long>): Map<Long, FileInfoWithPaths> =
        userFileDao.getFilesInfoWithPaths(photoIds).associateBy { it.id }
}
