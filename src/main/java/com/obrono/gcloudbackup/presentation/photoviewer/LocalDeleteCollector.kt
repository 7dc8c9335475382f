/*
 * Maps local-only delete results into the caller's success, error and permission refs. On a
 * permission request it also stores a pending delete in the view model's UI state, just as the
 * combined-delete collector does.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.photoviewer.state.PendingDeletePermissionRequest
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

// Local Delete Collector
class LocalDeleteCollector(
    private val deleteSuccess: Ref.BooleanRef,
    private val errorMessage: Ref.ObjectRef<String?>,
    private val permissionRequired: Ref.BooleanRef,
    private val viewModel: PhotoViewerViewModel,
    private val photo: PhotoModel,
    private val option: DeleteOption

) : FlowCollector<DeleteResult> {
    override suspend fun emit(value: DeleteResult) {
        when (value) {
            is DeleteResult.Success -> {
                deleteSuccess.element = true
                Timber.d("Local delete successful")
            }
            is DeleteResult.Failure -> {
                // A failure sets only the message; deleteSuccess keeps whatever value it had.
                errorMessage.element = value.message
                Timber.e("Local delete failed: ${value.message}")
            }
            is DeleteResult.RequiresPermission -> {
                Timber.d("Local delete requires permission")
                // The update replaces the state in one step, clearing activeSheet and saving the
                // intent with this photo and option, so the pending request names what was being
                // deleted.
                permissionRequired.element = true
                viewModel._uiState.update {
                    it.copy(
                        activeSheet = null,
                        pendingDeletePermission = PendingDeletePermissionRequest(
                            intent = value.intent,
                            photo = photo,
                            deleteOption = option
                        )
                    )
                }
            }
        }
    }
}
