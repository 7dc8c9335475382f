/*
 * Wraps another collector of BothDeletionResult values and passes each emitted value straight to
 * it, unchanged and in order.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import kotlinx.coroutines.flow.FlowCollector

internal class Android10DeleteForwardOne(private val collector: FlowCollector<DeleteFilesBothUseCase.BothDeletionResult>) :
    FlowCollector<DeleteFilesBothUseCase.BothDeletionResult> {
    override suspend fun emit(value: DeleteFilesBothUseCase.BothDeletionResult) {
        collector.emit(value)
    }
}
