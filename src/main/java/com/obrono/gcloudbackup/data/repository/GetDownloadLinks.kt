/*
 * Requests download links for the given file IDs and emits a Success holding the API response, or
 * an Error. Each file ID is paired with the device ID stored for it in userFileDao. The request
 * also carries the current device's ID from userDevicesDao.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.DownloadFilesRequest
import com.obrono.gcloudbackup.data.remote.dto.DownloadLinkResponse
import com.obrono.gcloudbackup.util.ErrorHandler

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal suspend fun FlowCollector<RequestState<DownloadLinkResponse>>.getDownloadLinks(
    filesId: List<Long>,
    repository: FileRepositoryImpl,
) {
    try {
        Timber.tag("GetDownloadLinks").i("📥 Getting download links for ${filesId.size} file(s): $filesId")
        // The !! throws when no current device is stored. The catch below turns that into an Error
        // state.
        val deviceId =
            repository.userDevicesDao.getCurrentDevice()!!.deviceID

        // A file with no stored device is left out of the request.
        val fileRequests = filesId.mapNotNull { fileId ->
            val parentDeviceId =
                repository.userFileDao.getDeviceIdByFileId(fileId) ?: return@mapNotNull null
            DownloadFilesRequest.FileRequest(
                fileId = fileId,
                fileDeviceID = parentDeviceId
            )
        }

        // This branch is reached when filesId is empty or none of its IDs has a stored device. In
        // that case the API is not called.
        if (fileRequests.isEmpty()) {
            Timber.tag("GetDownloadLinks").e("📥 No valid files to download - empty request")
            emit(RequestState.Error("No valid files to download"))
            return
        }

        val request = DownloadFilesRequest(
            deviceID = deviceId,
            files = fileRequests
        )

        val response =
            repository.api.getDownloadLinks(request)
        // A Success is emitted whatever response.result or errorCode hold, so callers must check
        // those fields themselves.
        Timber.tag("GetDownloadLinks").i("📥 Download links response - result: ${response.result}, files: ${response.files.size}, errorCode: ${response.errorCode}, message: ${response.message}")
        emit(
            RequestState.Success(
                response
            )
        )
    } catch (e: Exception) {
        Timber.tag("GetDownloadLinks").e(e, "📥 Exception getting download links: ${e.message}")
        // Every Exception, including DAO and network failures, is mapped by ErrorHandler into the
        // emitted Error.
        val errorInfo = ErrorHandler.mapException(e)
        emit(RequestState.Error(errorInfo))
    }
}
