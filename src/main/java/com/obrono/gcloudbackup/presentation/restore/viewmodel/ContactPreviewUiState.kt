package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.domain.usecase.contacts.RestoreContactsUseCase
import com.obrono.gcloudbackup.presentation.restore.model.ContactPreviewLoadState
import com.obrono.gcloudbackup.presentation.restore.model.PreviewContact

/**
 * UI state for Contact Preview screen
 */
data class ContactPreviewUiState(
    // Loading state
    val loadState: ContactPreviewLoadState = ContactPreviewLoadState.Idle,

    // Preview data
    val contacts: List<PreviewContact> = emptyList(),
    val fileId: Long = 0L,
    val fileName: String = "",
    val fileSize: Long = 0L,

    // Selection for restore
    val selectedContactIndices: Set<Int> = emptySet(),
    val isSelectionMode: Boolean = false,

    // Restore operation state
    val isRestoring: Boolean = false,
    val restoreProgress: RestoreContactsUseCase.RestoreProgress? = null,
    val restoreError: String? = null,
    val restoreCompleted: Boolean = false,
    val restoreSummary: String? = null,
    val isCancelling: Boolean = false,

    // UI state
    val selectedContactForDetail: PreviewContact? = null,
    val visiblePermissionDialogQueue: List<String> = emptyList(),
    val showRestoreProgressDialog: Boolean = false
) {
    /**
     * Calculated property - total selected count
     */
    val selectedCount: Int
        get() = selectedContactIndices.size

    /**
     * Calculated property - all contacts selected
     */
    val allSelected: Boolean
        get() = contacts.isNotEmpty() && selectedContactIndices.size == contacts.size
}
