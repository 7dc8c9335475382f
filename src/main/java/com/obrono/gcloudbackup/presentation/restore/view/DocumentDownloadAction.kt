/*
 * Downloads one document through the view model and shows a toast for each result type. On normal
 * completion or an ordinary exception, it waits half a second and then closes the actions bottom
 * sheet and clears the selected document. On cancellation it resets both states at once and
 * rethrows.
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
import kotlinx.coroutines.delay
import kotlin.coroutines.cancellation.CancellationException
import timber.log.Timber

internal object DocumentDownloadAction {
    suspend fun download(
        viewModel: DocumentsRestoreViewModel,
        document: RestoreItem,
        context: Context,
        showDocumentActionsBottomSheet: MutableState<Boolean>,
        selectedDocument: MutableState<RestoreItem?>,
    ) {
        try {
            // The document is passed to the view model by id only, and the returned result decides
            // which toast is shown below.
            val result = viewModel.downloadDocument(document.id)

            when (result) {
                is BatchDownloadResult.Success -> {
                    Toast.makeText(context, context.getString(R.string.restore_download_started), Toast.LENGTH_SHORT).show()
                }

                is BatchDownloadResult.PartiallyCompleted -> {
                    // The count is formatted for the current locale before it is put into the
                    // partial-download message.
                    Toast.makeText(
                        context,
                        context.getString(R.string.restore_download_partial, LocaleFormatterUtil.formatSimpleNumber(result.downloadCount)),
                        Toast.LENGTH_SHORT,
                    ).show()
                }

                is BatchDownloadResult.AlreadyExists -> {
                    Toast.makeText(
                        context,
                        context.getString(R.string.restore_exists_music_downloads),
                        Toast.LENGTH_SHORT,
                    ).show()
                }

                is BatchDownloadResult.Failed -> {
                    Toast.makeText(context, context.getString(R.string.restore_failed_documents, result.reason), Toast.LENGTH_SHORT).show()
                }
            }
            // The sheet stays open for 500 ms after the toast appears, and only then are both
            // shared states reset.
            delay(500)
            showDocumentActionsBottomSheet.value = false
            selectedDocument.value = null
        } catch (e: CancellationException) {
            showDocumentActionsBottomSheet.value = false
            selectedDocument.value = null
            throw e
        } catch (e: Exception) {
            Timber.e(e, "Error during document download")
            // A null exception message becomes an empty string in the formatted error text.
            Toast.makeText(context, context.getString(R.string.restore_error_documents, e.message ?: ""), Toast.LENGTH_SHORT).show()
            delay(500)
            showDocumentActionsBottomSheet.value = false
            selectedDocument.value = null
        }
    }
}
