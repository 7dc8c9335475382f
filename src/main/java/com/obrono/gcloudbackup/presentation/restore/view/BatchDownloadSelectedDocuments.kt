/*
 * Runs a batch download of the documents selected on the restore screen and reports the outcome in
 * a short toast. It reads the selection from the UI state and hands it to the view model. Each
 * BatchDownloadResult variant is mapped to its own string resource, with counts formatted through
 * LocaleFormatterUtil. Success, partial completion, failure and a thrown exception all end the
 * same way: a 500 ms pause, then the actions bottom sheet is closed and multi-selection mode is
 * left.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreViewModel
import com.obrono.gcloudbackup.util.LocaleFormatterUtil

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

import timber.log.Timber

internal suspend fun batchDownloadSelectedDocuments(
    viewModel: DocumentsRestoreViewModel,
    context: Context,
    uiState: State<DocumentsRestoreUiState>,
    showDocumentActionsBottomSheet: MutableState<Boolean>,
) {
    try {
        // The result keeps the order of items, not the order of selection, and drops selected ids
        // with no matching item. For example, items a, b, c with selection {c, a} give [a, c]. An
        // empty selection passes an empty list to the view model.
        val selectedDocuments = uiState.value.items.filter { it.id in uiState.value.selectedItemIds }
        Timber.d("Starting batch download for ${selectedDocuments.size} documents")

        when (val result = viewModel.batchDownloadDocuments(selectedDocuments)) {
            is BatchDownloadResult.Success -> {
                Toast.makeText(
                    context,
                    context.getString(R.string.restore_success_documents_downloads, LocaleFormatterUtil.formatSimpleNumber(result.downloadCount)),
                    Toast.LENGTH_SHORT,
                ).show()
            }

            is BatchDownloadResult.AlreadyExists -> {
                Toast.makeText(
                    context,
                    context.getString(R.string.restore_exists_documents_downloads, LocaleFormatterUtil.formatSimpleNumber(result.existingCount)),
                    Toast.LENGTH_SHORT,
                ).show()
            }

            is BatchDownloadResult.PartiallyCompleted -> {
                Toast.makeText(
                    context,
                    context.getString(R.string.restore_partial_documents, LocaleFormatterUtil.formatSimpleNumber(result.downloadCount), LocaleFormatterUtil.formatSimpleNumber(result.existingCount)),
                    Toast.LENGTH_SHORT,
                ).show()
            }

            is BatchDownloadResult.Failed -> {
                Toast.makeText(
                    context,
                    context.getString(R.string.restore_failed_documents, result.reason),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
        // The pause runs before the sheet is hidden, so the sheet stays up for half a second after
        // the toast appears.
        delay(500)
        showDocumentActionsBottomSheet.value = false
        viewModel.disableMultiSelectionMode()
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine stops instead of being reported as a download
        // error and closing the sheet.
        if (e is CancellationException) throw e
        Timber.e(e, "Error during batch download")
        Toast.makeText(context, context.getString(R.string.restore_error_documents, e.message ?: ""), Toast.LENGTH_SHORT).show()
        delay(500)
        showDocumentActionsBottomSheet.value = false
        viewModel.disableMultiSelectionMode()
    }
}
