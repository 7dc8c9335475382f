package com.obrono.gcloudbackup.presentation.albums.view

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import timber.log.Timber

/**
 * Handles the result of an album deletion operation.
 *
 * Observes [deleteAlbumState] and reacts to terminal states:
 * - [RequestState.Success]: shows a success toast and navigates back.
 * - [RequestState.Error]: shows an error toast with the failure message.
 *
 * @param context Android context for displaying toasts.
 * @param onNavigateBack Callback invoked to navigate back after successful deletion.
 * @param deleteAlbumState The current deletion request state holder.
 */
@Composable
fun HandleDeleteAlbumState(
    context: Context,
    onNavigateBack: () -> Unit,
    deleteAlbumState: State<RequestState<Boolean>>
) {
    // Keyed on the state value, so the effect restarts on each distinct state. Setting an equal
    // value again does not re-run it, so the same result shows its toast only once.
    LaunchedEffect(deleteAlbumState.value) {
        val state = deleteAlbumState.value
        when (state) {
            is RequestState.Success -> {
                Timber.d("AlbumDetailsScreen: Album deleted successfully, navigating back")
                Toast.makeText(context, context.getString(R.string.album_deleted_successfully), Toast.LENGTH_SHORT).show()
                // Runs after the toast is shown, since the toast uses the context and not this
                // screen.
                onNavigateBack()
            }
            is RequestState.Error -> {
                Timber.e("AlbumDetailsScreen: Error deleting album: ${state.message}")
                // A long toast, so the failure message stays readable.
                Toast.makeText(context, context.getString(R.string.album_delete_error, state.message), Toast.LENGTH_LONG).show()
            }
            else -> { }
        }
    }
}
