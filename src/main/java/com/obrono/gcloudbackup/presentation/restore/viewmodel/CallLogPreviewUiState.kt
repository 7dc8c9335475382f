/*
 * Immutable snapshot of the call-log preview screen: load state, previewed logs, file details,
 * index-based selection, restore progress and dialog flags. The derived properties recompute from
 * the selection set on every read.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.domain.usecase.callogs.RestoreCallLogsUseCase
import com.obrono.gcloudbackup.presentation.restore.model.CallLogPreviewLoadState
import com.obrono.gcloudbackup.presentation.restore.model.PreviewCallLog

data class CallLogPreviewUiState(
    val loadState: CallLogPreviewLoadState = CallLogPreviewLoadState.Idle,
    val callLogs: List<PreviewCallLog> = emptyList(),
    val fileId: Long = 0L,
    val fileName: String = "",
    val fileSize: Long = 0L,
    val selectedCallLogIndices: Set<Int> = emptySet(),
    val isSelectionMode: Boolean = false,
    val isRestoring: Boolean = false,
    val restoreProgress: RestoreCallLogsUseCase.RestoreProgress? = null,
    val restoreError: String? = null,
    val restoreCompleted: Boolean = false,
    val selectedCallLogForDetail: PreviewCallLog? = null,
    val visiblePermissionDialogQueue: List<String> = emptyList(),
    val showRestoreProgressDialog: Boolean = false
) {
    val selectedCount: Int
        get() = selectedCallLogIndices.size

    /**
     * An empty list gives false, so zero of zero selected never counts as all selected; three of
     * three selected gives true.
     */
    val allSelected: Boolean
        get() = callLogs.isNotEmpty() && selectedCallLogIndices.size == callLogs.size
}
