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

/**
 * Executes a batch restore of all selected documents.
 *
 * Filters the current list to only selected items, then calls
 * [DocumentsRestoreViewModel.batchRestoreDocuments].
 *
 * Displays a Toast with the appropriate outcome:
 * - Success with download count
 * - AlreadyExists with existing count
 * - PartiallyCompleted (mix of downloaded and pre-existing)
 * - Failed with reason
 *
 * After completion, dismisses the bottom sheet and exits multi-selection mode.
 *
 * @param viewModel ViewModel performing the restore
 * @param context Android context for Toast display
 * @param uiState Current screen state
 * @param showDocumentActionsBottomSheet Bottom sheet visibility state holder
 */
internal suspend fun batchRestoreAction(
    viewModel: DocumentsRestoreViewModel,
    context: Context,
    uiState: State<DocumentsRestoreUiState>,
    showDocumentActionsBottomSheet: MutableState<Boolean>
) {
    try {
        // Keeps the order of the current list. Selected ids with no matching item are dropped.
        val selectedItems =
            uiState.value.items.filter { it.id in uiState.value.selectedItemIds }
        Timber.d("Starting batch restore for ${selectedItems.size} documents")

        when (val result = viewModel.batchRestoreDocuments(selectedItems)) {
            is BatchDownloadResult.Success -> {
                // Counts are formatted for the current locale before they go into the string
                // resource.
                Toast.makeText(
                    context,
                    context.getString(
                        R.string.restore_success_documents_original,
                        LocaleFormatterUtil.formatSimpleNumber(result.downloadCount)
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            }

            is BatchDownloadResult.AlreadyExists -> {
                Toast.makeText(
                    context,
                    context.getString(
                        R.string.restore_exists_documents_original,
                        LocaleFormatterUtil.formatSimpleNumber(result.existingCount)
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            }

            is BatchDownloadResult.PartiallyCompleted -> {
                // The partial message takes two arguments: downloaded count first, then
                // already-existing count.
                Toast.makeText(
                    context,
                    context.getString(
                        R.string.restore_partial_documents,
                        LocaleFormatterUtil.formatSimpleNumber(result.downloadCount),
                        LocaleFormatterUtil.formatSimpleNumber(result.existingCount)
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            }

            is BatchDownloadResult.Failed -> {
                // The reason is inserted exactly as given, with no locale formatting.
                Toast.makeText(
                    context,
                    context.getString(
                        R.string.restore_failed_documents,
                        result.reason
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Every result type ends here. After a 500 ms pause following the Toast, the sheet closes
        // and multi-selection ends.
        delay(500L)
        showDocumentActionsBottomSheet.value = false
        viewModel.disableMultiSelectionMode()
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        // Any exception from filtering, the restore call or the Toast lands here. It is logged and
        // reported to the user.
        Timber.e(e, "Error during batch restore")
        Toast.makeText(
            context,
            context.getString(
                R.string.restore_error_documents,
                e.message ?: ""
            ),
            Toast.LENGTH_SHORT
        ).show()
        // This repeats the success-path cleanup, so a failure leaves the screen in the same state
        // as a finished restore.
        delay(500L)
        showDocumentActionsBottomSheet.value = false
        viewModel.disableMultiSelectionMode()
    }
}
