/*
 * Holds the read-only screen state for previewing a backed-up message file and restoring chosen
 * threads. Selection is kept as indices into messageThreads, and the getters below recompute
 * counts from that list on each read.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.domain.usecase.messages.RestoreMessagesUseCase
import com.obrono.gcloudbackup.presentation.restore.model.MessagePreviewLoadState
import com.obrono.gcloudbackup.presentation.restore.model.MessageThread
import com.obrono.gcloudbackup.presentation.restore.model.PreviewMessage

/**
 * Every field has a default, so MessagePreviewUiState() is an Idle state with nothing selected and
 * no dialog shown.
 */
data class MessagePreviewUiState(
    val loadState: MessagePreviewLoadState = MessagePreviewLoadState.Idle,
    val messages: List<PreviewMessage> = emptyList(),
    val messageThreads: List<MessageThread> = emptyList(),
    val fileId: Long = 0,
    val fileName: String = "",
    val fileSize: Long = 0,
    val selectedThreadIndices: Set<Int> = emptySet(),
    val isSelectionMode: Boolean = false,
    val isRestoring: Boolean = false,
    val restoreProgress: RestoreMessagesUseCase.RestoreProgress? = null,
    val restoreError: String? = null,
    val restoreCompleted: Boolean = false,
    val selectedThread: MessageThread? = null,
    val visiblePermissionDialogQueue: List<String> = emptyList(),
    val isDefaultSmsApp: Boolean = false,
    val previousDefaultSmsApp: String? = null,
    val showDefaultSmsAppDialog: Boolean = false,
    val showRestoreDefaultSmsAppDialog: Boolean = false,
    val showSmsAppInstructionsDialog: Boolean = false,
    val showRestoreProgressDialog: Boolean = false,
    val restoreRequested: Boolean = false,
) {
    val selectedCount: Int
        get() = selectedThreadIndices.size

    /**
     * An empty thread list never counts as all selected, even though its selection size would
     * match.
     */
    val allSelected: Boolean
        get() = messageThreads.isNotEmpty() && selectedThreadIndices.size == messageThreads.size

    /**
     * Indices past the end of messageThreads add 0. For example, {0, 5} with threads of 3 and 4
     * messages gives 3.
     */
    val selectedMessagesCount: Int
        get() = selectedThreadIndices.sumOf { index ->
            messageThreads.getOrNull(index)?.messageCount ?: 0
        }
}
