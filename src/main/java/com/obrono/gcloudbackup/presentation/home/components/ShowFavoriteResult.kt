/*
 * Turns a SetFavoriteResult into a completion flag and a toast. Zero failures count as success,
 * some processed items count as a partial failure, and anything else is a full failure. Only the
 * success branch leaves multi-select mode.
 */
package com.obrono.gcloudbackup.presentation.home.components

import android.content.Context
import android.widget.Toast
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel

internal suspend fun showFavoriteResult(
    result: SetFavoriteResult,
    onActionCompleted: (String, Boolean) -> Unit,
    targetState: Boolean,
    context: Context,
    viewModel: HomeTabViewModel,
    photosToProcess: List<PhotoModel>,
) {
    when {
        // This branch is checked first, so zero failures means success whatever processedCount is.
        result.failedCount == 0 -> {
            onActionCompleted("favorite", true)
            // targetState selects the added or removed wording, and a processedCount of 1 selects
            // the singular string.
            val message = if (targetState) {
                if (result.processedCount == 1) {
                    context.getString(R.string.favorite_single_added)
                } else {
                    context.getString(R.string.favorite_multiple_added, result.processedCount)
                }
            } else {
                if (result.processedCount == 1) {
                    context.getString(R.string.favorite_single_removed)
                } else {
                    context.getString(R.string.favorite_multiple_removed, result.processedCount)
                }
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            // The partial and failure branches do not call this, so the selection stays active
            // there.
            viewModel.disableMultiSelectMode()
        }

        result.processedCount > 0 -> {
            onActionCompleted("favorite", false)
            // With 3 processed and 2 failed, the arguments are 3 and 5.
            val message = context.getString(
                R.string.favorite_partial_failed,
                result.processedCount,
                result.processedCount + result.failedCount
            )
            // Partial and full failures use LONG toasts, while success uses SHORT.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }

        else -> {
            onActionCompleted("favorite", false)
            // A message on the result takes precedence. Otherwise the count comes from
            // photosToProcess, not from the result counters.
            val message = result.message ?: if (photosToProcess.size == 1) {
                context.getString(R.string.favorite_single_failed)
            } else {
                context.getString(R.string.favorite_multiple_failed, photosToProcess.size)
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }
}
