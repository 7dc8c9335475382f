/*
 * Reads server delete request states and writes the outcome into two refs supplied by the caller:
 * a success flag and an error message.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.userfiles.ServerDeleteResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class ServerDeleteCollector(
    private val deleteSuccess: Ref.BooleanRef,
    private val errorMessage: Ref.ObjectRef<String?>,
) : FlowCollector<RequestState<ServerDeleteResult>> {
    override suspend fun emit(value: RequestState<ServerDeleteResult>) {
        when (value) {
            is RequestState.Success -> {
                // A Success request state can still hold a refused deletion, so the response's own
                // success flag decides the outcome. If that flag is false and the message is null,
                // the error becomes "Server deletion failed".
                if (value.data.response.success) {
                    deleteSuccess.element = true
                    Timber.d("Server delete successful")
                } else {
                    errorMessage.element = value.data.response.message ?: "Server deletion failed"
                    Timber.e("Server delete failed: ${value.data.response.message}")
                }
            }
            is RequestState.Error -> {
                errorMessage.element = value.message
                Timber.e("Server delete error: ${value.message}")
            }
            is RequestState.Loading -> {
                Timber.d("Server delete in progress...")
            }
            // Idle and Loading leave both refs untouched.
            RequestState.Idle -> {}
        }
    }
}
