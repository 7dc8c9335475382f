/*
 * Restores one music item through the view model and picks a feedback message from the result.
 * Success and PartiallyCompleted each check restoredToDownloads to choose between two string
 * resources. AlreadyExists shows a fixed toast, and Failed sets an error on the view model. After
 * either a normal exit or a caught exception, the function waits 500 ms and then hides the music
 * actions bottom sheet and clears the selection. A CancellationException is rethrown and skips
 * both steps.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreViewModel
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Handles restoring a single music file
 */
internal suspend fun restoreMusicItem(
    viewModel: MusicRestoreViewModel,
    music: RestoreItem,
    context: Context,
    showMusicActionsBottomSheet: MutableState<Boolean>,
    selectedMusic: MutableState<RestoreItem?>
) {
    try {
        // Any exception from this suspending call, other than cancellation, is handled by the
        // catch block below.
        val result = viewModel.restoreMusic(music.id)
        
        when (result) {
            is BatchDownloadResult.Success -> {
                // When restoredToDownloads is true, the message is the same one the
                // PartiallyCompleted branch uses, filled with downloadCount. For example, a count
                // of 3 is formatted and inserted in both cases.
                val message = if (result.restoredToDownloads) {
                    context.getString(R.string.restore_partial_music_downloads, LocaleFormatterUtil.formatSimpleNumber(result.downloadCount))
                } else {
                    context.getString(R.string.restore_success_music_original)
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
            is BatchDownloadResult.PartiallyCompleted -> {
                val message = if (result.restoredToDownloads) {
                    context.getString(R.string.restore_partial_music_downloads, LocaleFormatterUtil.formatSimpleNumber(result.downloadCount))
                } else {
                    // If the items were not redirected to downloads, the partial message still
                    // reports the formatted downloadCount.
                    context.getString(R.string.restore_partial_music, LocaleFormatterUtil.formatSimpleNumber(result.downloadCount))
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
            is BatchDownloadResult.AlreadyExists -> {
                Toast.makeText(
                    context,
                    context.getString(R.string.restore_exists_music_original),
                    Toast.LENGTH_SHORT
                ).show()
            }
            is BatchDownloadResult.Failed -> {
                // Failed shows no toast. Its reason goes into the error text passed to
                // setOperationError.
                viewModel.setOperationError(
                    context.getString(R.string.restore_failed_documents, result.reason)
                )
            }
        }
        
        delay(500)
    } catch (e: Exception) {
        // Rethrowing lets the coroutine's cancellation propagate instead of being reported as a
        // restore error.
        if (e is CancellationException) throw e
        Timber.e(e, "Error during music restore")
        viewModel.setOperationError(
            context.getString(R.string.restore_error_documents, e.message ?: "")
        )
        // The same 500 ms pause happens after errors, so the sheet closes at the same point on
        // every non-cancelled path.
        delay(500)
    }
    
    showMusicActionsBottomSheet.value = false
    selectedMusic.value = null
}
