/*
 * Restores one document by id through the view model and shows a toast for the BatchDownloadResult
 * it returns, with counts formatted through LocaleFormatterUtil. Unlike the batch actions, it
 * works on the single document passed in, not on the selection held in the UI state. Every
 * outcome, including a thrown exception, ends with a 500 ms pause, then the actions bottom sheet
 * is closed and selectedDocument is cleared. Multi-selection mode is left untouched.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreViewModel
import com.obrono.gcloudbackup.util.LocaleFormatterUtil

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

import timber.log.Timber

internal suspend fun restoreSingleDocument(
    viewModel: DocumentsRestoreViewModel,
    document: RestoreItem,
    context: Context,
    showDocumentActionsBottomSheet: MutableState<Boolean>,
    selectedDocument: MutableState<RestoreItem?>,
) {
    try {
        when (val result = viewModel.restoreDocument(document.id)) {
            is BatchDownloadResult.Success -> {
                Toast.makeText(
                    context,
                    context.getString(R.string.restore_success_documents_original, LocaleFormatterUtil.formatSimpleNumber(result.downloadCount)),
                    Toast.LENGTH_SHORT,
                ).show()
            }

            is BatchDownloadResult.AlreadyExists -> {
                Toast.makeText(
                    context,
                    context.getString(R.string.restore_exists_documents_original, LocaleFormatterUtil.formatSimpleNumber(result.existingCount)),
                    Toast.LENGTH_SHORT,
                ).show()
            }

            is BatchDownloadResult.PartiallyCompleted -> {
                Toast.makeText(
                    context,
                    context.getString(R.string.restore_partial_music, LocaleFormatterUtil.formatSimpleNumber(result.downloadCount)),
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
        delay(500)
        showDocumentActionsBottomSheet.value = false
        // Setting the value to null drops the document the actions sheet was opened for.
        selectedDocument.value = null
    } catch (e: Exception) {
        // Cancellation passes through untouched, so a cancelled restore neither shows the error
        // toast nor resets the sheet state.
        if (e is CancellationException) throw e
        Timber.e(e, "Error during document restore")
        Toast.makeText(context, context.getString(R.string.restore_error_documents, e.message ?: ""), Toast.LENGTH_SHORT).show()
        delay(500)
        showDocumentActionsBottomSheet.value = false
        selectedDocument.value = null
    }
}
