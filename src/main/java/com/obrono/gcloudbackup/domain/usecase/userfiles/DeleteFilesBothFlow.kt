/*
 * Builds a cold flow that checks the ID list, picks the deletion path by platform level and
 * re-emits every result that path yields. Any unexpected exception becomes one PartialSuccess
 * carrying false and the error message.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import android.os.Build

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import timber.log.Timber

internal fun deleteFilesBothFlow(
    useCase: DeleteFilesBothUseCase,
    fileIds: List<Long>
): Flow<DeleteFilesBothUseCase.BothDeletionResult> = flow {
    // This check sits outside the try block, so an empty list fails collection with
    // IllegalArgumentException instead of emitting a result.
    require(fileIds.isNotEmpty()) { "File IDs list cannot be empty" }
    Timber.d("DeleteFilesBothUseCase: Starting permanent deletion of ${fileIds.size} files from both device and server")
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ (API 30+)
            useCase.handleAndroid11PlusDelete(fileIds).collect { emit(it) }
        } else {
            // Android 10 and below
            useCase.handleAndroid10Delete(fileIds).collect { emit(it) }
        }
    } catch (e: CancellationException) {
        // Rethrown so that cancellation stops the flow instead of becoming a result.
        throw e
    } catch (e: Exception) {
        Timber.e(e, "DeleteFilesBothUseCase: Unexpected error during deletion")
        emit(
            DeleteFilesBothUseCase.BothDeletionResult.PartialSuccess(
                false,
                "Unexpected error: ${e.message}"
            )
        )
    }
}
