/*
 * Asks the view model for a share Intent for one music item and launches it inside a system
 * chooser. A null intent or a caught exception is reported through setOperationError instead.
 * Every non-cancelled path waits 500 ms and then closes the music actions bottom sheet and clears
 * the selected item.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Handles sharing a music file
 */
internal suspend fun shareMusicItem(
    music: RestoreItem,
    viewModel: MusicRestoreViewModel,
    context: Context,
    showMusicActionsBottomSheet: MutableState<Boolean>,
    selectedMusic: MutableState<RestoreItem?>
) {
    try {
        Timber.d("Starting shareMusic call for: ${music.id}")
        val intent = viewModel.shareMusic(music.id)
        Timber.d("shareMusic completed for: ${music.id}, intent: ${intent != null}")
        
        // If the context is not an Activity, this cast throws ClassCastException. The catch block
        // below catches it and shows it as a share error.
        if (intent != null) {
            (context as Activity).startActivity(
                Intent.createChooser(intent, context.getString(R.string.share_via))
            )
        } else {
            viewModel.setOperationError(
                context.getString(R.string.restore_share_failed)
            )
        }
        
        delay(500)
    } catch (e: Exception) {
        // Cancellation is rethrown so that a cancelled scope stops without reporting a share error
        // or resetting the sheet state.
        if (e is CancellationException) throw e
        Timber.e(e, "Error sharing music")
        viewModel.setOperationError(
            context.getString(R.string.restore_share_error, e.message ?: "")
        )
        delay(500)
    }
    
    // This runs after both the success and the caught-error paths, each of which has already
    // waited 500 ms.
    showMusicActionsBottomSheet.value = false
    selectedMusic.value = null
}
