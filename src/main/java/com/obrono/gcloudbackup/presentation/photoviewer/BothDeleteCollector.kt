/*
 * Turns each event from the combined local-and-server delete flow into outcomes written to three
 * refs supplied by the caller: a success flag, an error message and a permission flag. The caller
 * holds the same Ref objects, so collecting the flow with this class is how the result leaves the
 * flow. Nothing here resets the refs, so each one keeps the last value written to it. Only the
 * permission event also touches the view model, where it stores a pending request built from the
 * photo and delete option given at construction.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.photoviewer.state.PendingDeletePermissionRequest
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

// Both Delete Collector
class BothDeleteCollector(
    private val deleteSuccess: Ref.BooleanRef,
    private val errorMessage: Ref.ObjectRef<String?>,
    private val permissionRequired: Ref.BooleanRef,
    private val viewModel: PhotoViewerViewModel,
    private val photo: PhotoModel,
    private val deleteOption: DeleteOption


) : FlowCollector<DeleteFilesBothUseCase.BothDeletionResult> {
    /**
     * Progress and per-phase events only log. Failures set the error message without touching the
     * success flag, so deleteSuccess keeps whatever value it already had.
     */
    override suspend fun emit(value: DeleteFilesBothUseCase.BothDeletionResult) {
        when (value) {
            is DeleteFilesBothUseCase.BothDeletionResult.BothSuccess -> {
                deleteSuccess.element = true
                Timber.d("Both delete successful: ${value.deletedCount} files")
            }
            is DeleteFilesBothUseCase.BothDeletionResult.PartialSuccess -> {
                // Success follows the local deletion result
                deleteSuccess.element = value.localSuccess
                // Success follows the local side alone. With localSuccess=true and
                // serverMessage="quota", the result counts as success and no error text is set.
                // With localSuccess=false and a null serverMessage, the message becomes "Partial
                // deletion".
                if (!value.localSuccess) {
                    errorMessage.element = value.serverMessage ?: "Partial deletion"
                }
                Timber.d("Partial delete: localSuccess=${value.localSuccess}, serverMessage=${value.serverMessage}")
            }
            is DeleteFilesBothUseCase.BothDeletionResult.LocalFailure -> {
                errorMessage.element = value.message
                Timber.e("Local delete failed during both: ${value.message}")
            }
            is DeleteFilesBothUseCase.BothDeletionResult.ServerFailure -> {
                errorMessage.element = value.message
                Timber.e("Server delete failed during both: ${value.message}")
            }
            is DeleteFilesBothUseCase.BothDeletionResult.PermissionRequired -> {
                Timber.d("Both delete requires permission")
                // The flag is set before the state update. The update then clears activeSheet and
                // keeps the system's intent together with photo and deleteOption, so the pending
                // request records what was being deleted.
                permissionRequired.element = true
                // Store pending deletion with origin context
                viewModel._uiState.update {
                    it.copy(
                        activeSheet = null,
                        pendingDeletePermission = PendingDeletePermissionRequest(
                            intent = value.intent,
                            photo = photo,
                            deleteOption = deleteOption
                        )
                    )
                }
            }
            is DeleteFilesBothUseCase.BothDeletionResult.LocalInProgress,
            is DeleteFilesBothUseCase.BothDeletionResult.ServerInProgress -> {
                Timber.d("Delete in progress...")
            }
            is DeleteFilesBothUseCase.BothDeletionResult.LocalSuccess -> {
                Timber.d("Local delete phase completed")
            }
            is DeleteFilesBothUseCase.BothDeletionResult.ServerSuccess -> {
                Timber.d("Server delete phase completed")
            }
        }
    }
}
