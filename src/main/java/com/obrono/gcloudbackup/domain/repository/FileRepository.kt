package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.FileInfoWithPaths
import com.obrono.gcloudbackup.data.local.dao.FilePathResult
import com.obrono.gcloudbackup.data.local.dao.LocalFilePathResult
import com.obrono.gcloudbackup.data.local.dao.PendingBackupPathRow
import com.obrono.gcloudbackup.data.local.dao.PhotoDetailsResult
import com.obrono.gcloudbackup.data.local.dao.ThumbnailBatchResult
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.data.remote.dto.DeleteFilesResponse
import com.obrono.gcloudbackup.data.remote.dto.DownloadLinkResponse
import com.obrono.gcloudbackup.data.remote.dto.GetFilesChangesResponse
import com.obrono.gcloudbackup.data.remote.dto.UserColdJobsResponse
import com.obrono.gcloudbackup.data.remote.dto.UserFilesResponse
import com.obrono.gcloudbackup.data.remote.dto.UserJobFilesResponse
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import java.io.File
import kotlinx.coroutines.flow.Flow

interface FileRepository {
    /**
     * At the defaults a page can shrink from 25,000 to 1,000 rows, a factor of 25, before reads
     * stop splitting.
     */
    companion object {
        /** Default page size for paginated queries. */
        const val DEFAULT_PAGE_SIZE = 25_000

        /** Smallest page size tried when reads have to be split further. */
        const val MIN_PAGE_SIZE = 1_000
    }

    /** Streams every non-deleted file as [PhotoModel] using paginated reads (local DB). */
    fun observeAllFilesPaginated(
        pageSize: Int = DEFAULT_PAGE_SIZE,
        minPageSize: Int = MIN_PAGE_SIZE,
    ): Flow<List<PhotoModel>>

    @Deprecated(
        message = "Causes CursorWindow crashes with 8,000+ photos. Use observeAllFilesPaginated() instead.",
        replaceWith = ReplaceWith("observeAllFilesPaginated()")
    )
    fun observeAllFiles(): Flow<List<PhotoModel>>
    suspend fun deleteFile(fileId: Long)
    suspend fun getFileById(id: Long): UserFileEntity?
    suspend fun getFileByPath(filePath: String): UserFileEntity?
    suspend fun deleteFilesByIds(ids: List<Long>)
    suspend fun clearPendingFiles()

    /**
     * Unlike deleteFilesByIds, this name marks rows as deleted instead of removing them.
     */
    suspend fun markFilesAsDeleted(ids: List<Long>)
    suspend fun deleteFilesFromServer(fileIds: List<Long>): Flow<RequestState<DeleteFilesResponse>>
    /**
     * Cold-job pages use an Int marker starting at 1. Job files and file changes take a nullable
     * String marker that defaults to null.
     */
    suspend fun getUserColdJobsPaginated(nextMarker: Int = 1, limit: Int = 10): Flow<RequestState<UserColdJobsResponse>>
    suspend fun getUserJobFiles(jobId: String, nextMarker: String? = null, limit: Int = 50): Flow<RequestState<UserJobFilesResponse>>
    /**
     * Both progress values are Long, so sizes past the 2,147,483,647 Int limit do not overflow.
     */
    suspend fun downloadFileWithProgress(sourceUrl: String, destinationFile: File, onProgress: (downloaded: Long, total: Long) -> Unit): Flow<Boolean>
    suspend fun getDownloadLinks(filesId: List<Long>): Flow<RequestState<DownloadLinkResponse>>
    fun getUserFilesFromServer(): Flow<RequestState<List<UserFileEntity>>>
    suspend fun getUserColdJobs(): Boolean
    suspend fun getFilesChanges(nextMarker: String? = null, limit: Int = 1000): Flow<RequestState<GetFilesChangesResponse>>
    suspend fun initiateColdJob(jobId: Int): Flow<RequestState<DefaultResponse>>
    suspend fun downloadFile(sourceUrl: String, destinationFile: File): Flow<Boolean>
    suspend fun isFileColdStorage(fileId: Long): Boolean
    suspend fun resetByIdMarker()
    suspend fun countAllPhotos(): Int
    suspend fun getPhotosPaginated(page: Int, pageSize: Int): List<PhotoModel>
    
    /**
     * Get all photos, read page by page.
     * 
     * @param pageSize Initial page size to try
     * @param minPageSize Minimum page size to attempt before giving up
     * @return List of all photos, fetched in chunks
     */
    suspend fun getAllPhotos(pageSize: Int = DEFAULT_PAGE_SIZE, minPageSize: Int = MIN_PAGE_SIZE): List<PhotoModel>
    
    /**
     * Keys are Strings, so numeric year lookups must be converted first.
     */
    suspend fun getPhotoYearCounts(): Map<String, Int>
    suspend fun markFileAsUploadedWithLocalThumbnail(fileId: Long, localPath: String)
    suspend fun markFileAsUploaded(fileId: Long)
    suspend fun getPendingFilesCount(): Int
    suspend fun getHighestId(): Long
    suspend fun getSyncStatus(): String
    /**
     * The map is file ID to favorite flag, so one call can both set and clear favorites on several
     * files.
     */
    suspend fun setFavoriteStatus(files: Map<Long, Boolean>): Flow<RequestState<SetFavoriteResult>>
    @Deprecated(message = "Use setFavoriteStatus for all favorite operations")
    suspend fun toggleFileFavorite(fileId: Long, isSet: Boolean): Flow<RequestState<DefaultResponse>>
    suspend fun mapServerFileToEntity(serverFile: UserFilesResponse.File): UserFileEntity
    suspend fun isInitialSyncComplete(): Boolean
    suspend fun resetSyncState()
    suspend fun getFilePathById(id: Long): String?
    /** Local file path of the file. */
    suspend fun getLocalFilePathById(id: Long): String?
    /** Returns the stored paths for the given files. */
    suspend fun getFilePathsByIds(ids: List<Long>): List<FilePathResult>
    /**
     * Returns the local paths for the given files.
     */
    suspend fun getListLocalFilePathsByIds(ids: List<Long>): List<LocalFilePathResult>
    /**
     * Returns a DeleteResult, unlike deleteFile and deleteFilesByIds, which return nothing.
     */
    suspend fun deleteFilesLocally(fileIds: List<Long>): DeleteResult
    suspend fun updateFileWithServerData(fileEntity: UserFileEntity)
    suspend fun getPendingFiles(limit: Int): List<UserFileEntity>
    suspend fun getFileTypeById(id: Long): Int
    /**
     * minChars is a character count on backup paths, not a byte length.
     */
    suspend fun getPendingFilesWithLongBackupPaths(minChars: Int): List<PendingBackupPathRow>
    suspend fun clearLocalFilePaths(ids: List<Long>)
    suspend fun deletePendingFilesByType(fileType: Int): Int
    suspend fun updateLastUploadedChunkIndex(fileId: Long, chunkIndex: Int)
    /**
     * A Long, because a sum of many file sizes can exceed Int range even when getPendingFilesCount
     * fits in an Int.
     */
    suspend fun getTotalPendingSize(): Long

    /**
     * Get thumbnail for a photo or video.
     */
    suspend fun getThumbnailForPhoto(photoId: Long, isVideo: Boolean): String

    /**
     * Get a large single-image preview for zoom.
     */
    suspend fun getLargeThumbnailForPhoto(photoId: Long, isVideo: Boolean): String?
    
    /**
     * Batch get thumbnails for multiple photos at once.
     * 
     * @return Map of photoId to ThumbnailBatchResult containing all thumbnail data
     */
    suspend fun getThumbnailsBatch(photoIds: List<Long>): Map<Long, ThumbnailBatchResult>
    
    /**
     * Get file information with all paths.
     */
    suspend fun getFileInfoWithPaths(photoId: Long): FileInfoWithPaths?
    
    /**
     * Get photo details for info sheet.
     */
    suspend fun getPhotoDetails(photoId: Long): PhotoDetailsResult?
    
    /**
     * Batch get file information with paths for multiple photos.
     */
    suspend fun getFilesInfoWithPaths(photoIds: List<Long>): Map<Long, FileInfoWithPaths>
}
