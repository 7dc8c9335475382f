/*
 * Asks the view model for a share Intent for one document and opens a system chooser with it. It
 * shows a success or failure toast, then after half a second closes the actions bottom sheet and
 * clears the selected document. A cancellation is rethrown without touching either state.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreViewModel
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import timber.log.Timber

internal object DocumentShareAction {
    suspend fun share(
        document: RestoreItem,
        viewModel: DocumentsRestoreViewModel,
        context: Context,
        showDocumentActionsBottomSheet: MutableState<Boolean>,
        selectedDocument: MutableState<RestoreItem?>,
    ) {
        try {
            Timber.d("Starting shareDocument call for: ${document.id}")
            // A null intent is handled as a share failure, not an exception.
            val intent = viewModel.shareDocument(document.id)
            Timber.d("shareDocument completed for: ${document.id}, intent: ${intent != null}")
            if (intent != null) {
                (context as Activity).startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)))
                Toast.makeText(
                    context,
                    context.getString(R.string.restore_shared_documents, LocaleFormatterUtil.formatSimpleNumber(1)),
                    Toast.LENGTH_SHORT,
                ).show()
            } else {
                Toast.makeText(context, context.getString(R.string.restore_share_failed), Toast.LENGTH_SHORT).show()
            }
            delay(500)
            showDocumentActionsBottomSheet.value = false
            selectedDocument.value = null
        } catch (e: Exception) {
            // Cancellation is rethrown before logging or cleanup, so it is never reported as a
            // share error and the sheet state is left unchanged.
            if (e is CancellationException) throw e
            Timber.e(e, "Error sharing document")
            Toast.makeText(context, context.getString(R.string.restore_share_error, e.message ?: ""), Toast.LENGTH_SHORT).show()
            // This uses the same half-second wait and reset as the success path, so an error also
            // closes the sheet.
            delay(500)
            showDocumentActionsBottomSheet.value = false
            selectedDocument.value = null
        }
    }
}
