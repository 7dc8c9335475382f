/*
 * Builds one share intent for all selected documents through the view model and opens the system
 * chooser with it, then confirms with a toast. A null intent counts as a failure and gets its own
 * toast. Any thrown exception gets an error toast that carries the exception's message. Every path
 * ends with a 500 ms pause, then the actions bottom sheet is closed and multi-selection mode is
 * left.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreViewModel
import com.obrono.gcloudbackup.util.LocaleFormatterUtil

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

import timber.log.Timber

internal suspend fun batchShareSelectedDocuments(
    viewModel: DocumentsRestoreViewModel,
    context: Context,
    uiState: State<DocumentsRestoreUiState>,
    showDocumentActionsBottomSheet: MutableState<Boolean>,
) {
    try {
        val selectedDocuments = uiState.value.items.filter { it.id in uiState.value.selectedItemIds }
        Timber.d("Starting batch share for ${selectedDocuments.size} documents")

        val shareIntent = viewModel.batchShareDocuments(selectedDocuments)

        // The context is cast to Activity. Any other kind of context throws ClassCastException,
        // which the catch below turns into the share error toast.
        if (shareIntent != null) {
            (context as Activity).startActivity(
                Intent.createChooser(
                    shareIntent,
                    context.getString(R.string.share_via),
                ),
            )

            Toast.makeText(
                context,
                context.getString(R.string.restore_shared_documents, LocaleFormatterUtil.formatSimpleNumber(selectedDocuments.size)),
                Toast.LENGTH_SHORT,
            ).show()
        } else {
            Toast.makeText(
                context,
                context.getString(R.string.restore_share_failed),
                Toast.LENGTH_SHORT,
            ).show()
        }
        delay(500)
        showDocumentActionsBottomSheet.value = false
        viewModel.disableMultiSelectionMode()
    } catch (e: Exception) {
        // Rethrown so that cancelling the calling coroutine is not shown as a share error.
        if (e is CancellationException) throw e
        Timber.e(e, "Error during batch share")
        Toast.makeText(context, context.getString(R.string.restore_share_error, e.message ?: ""), Toast.LENGTH_SHORT).show()
        delay(500)
        showDocumentActionsBottomSheet.value = false
        viewModel.disableMultiSelectionMode()
    }
}
