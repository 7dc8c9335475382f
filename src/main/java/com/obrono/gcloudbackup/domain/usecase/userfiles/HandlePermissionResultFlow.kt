/*
 * Builds a cold flow that emits a single LocalFailure when permission was refused, and otherwise
 * forwards every result of the combined local and server deletion.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import timber.log.Timber

internal fun handlePermissionResultFlow(
    useCase: DeleteFilesBothUseCase,
    permissionGranted: Boolean,
    fileIds: List<Long>
): Flow<DeleteFilesBothUseCase.BothDeletionResult> = flow {
    if (!permissionGranted) {
        Timber.w("DeleteFilesBothUseCase: Permission denied by user")
        emit(
            DeleteFilesBothUseCase.BothDeletionResult.LocalFailure(
                "Permission denied for local deletion"
            )
        )
        // Ends the flow here, so no deletion starts after a refusal.
        return@flow
    }
    Timber.d("DeleteFilesBothUseCase: Permission granted, proceeding with deletion")
    // Continue with the deletion process
    useCase.proceedWithLocalAndServerDeletion(fileIds).collect { emit(it) }
}
