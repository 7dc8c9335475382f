/*
 * Downloads one music item through the view model and reports the outcome. Each
 * BatchDownloadResult case becomes a short toast, except Failed, which sets an error on the view
 * model instead. On both the normal path and the caught-error path, the function waits 500 ms and
 * then closes the music actions bottom sheet and clears the selected item. Cancellation is
 * rethrown, so a cancelled call skips that reset.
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
 * Handles downloading a single music file
 */
internal suspend fun downloadMusicItem(
    viewModel: MusicRestoreViewModel,
    music: RestoreItem,
    context: Context,
    showMusicActionsBottomSheet: MutableState<Boolean>,
    selectedMusic: MutableState<RestoreItem?>
) {
    try {
        // Any exception from this suspending call, other than cancellation, is handled by the
        // catch block below.
        val result = viewModel.downloadMusic(music.id)
        
        when (result) {
            is BatchDownloadResult.Success -> {
                Toast.makeText(
                    context,
                    context.getString(R.string.restore_download_started),
                    Toast.LENGTH_SHORT
                ).show()
            }
            is BatchDownloadResult.PartiallyCompleted -> {
                // The partial count is formatted with LocaleFormatterUtil.formatSimpleNumber
                // before being passed to the string resource as its argument.
                Toast.makeText(
                    context,
                    context.getString(R.string.restore_download_partial, LocaleFormatterUtil.formatSimpleNumber(result.downloadCount)),
                    Toast.LENGTH_SHORT
                ).show()
            }
            is BatchDownloadResult.AlreadyExists -> {
                Toast.makeText(
                    context,
                    context.getString(R.string.restore_exists_music_downloads),
                    Toast.LENGTH_SHORT
                ).show()
            }
            is BatchDownloadResult.Failed -> {
                // Failed shows no toast. Its reason is placed into the error text and handed to
                // setOperationError for the screen to show.
                viewModel.setOperationError(
                    context.getString(R.string.restore_failed_documents, result.reason)
                )
            }
        }
        
        delay(500)
    } catch (e: Exception) {
        // Rethrowing keeps coroutine cancellation working. Without this line, a cancelled scope
        // would be logged and reported as an error, and the sheet would still be reset.
        if (e is CancellationException) throw e
        Timber.e(e, "Error during music download")
        viewModel.setOperationError(
            context.getString(R.string.restore_error_documents, e.message ?: "")
        )
        delay(500)
    }
    
    // These writes run only after a normal or caught-error exit, so the 500 ms pause always comes
    // first.
    showMusicActionsBottomSheet.value = false
    selectedMusic.value = null
}
