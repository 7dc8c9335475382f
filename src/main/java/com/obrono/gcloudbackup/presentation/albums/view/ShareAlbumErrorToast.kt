/*
 * Shows a long toast with the error message whenever the share-album request state changes to an
 * error.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity

/**
 * Shows an error toast when share album operation fails
 */
@Composable
fun ShowShareAlbumErrorToast(shareAlbumState: androidx.compose.runtime.State<RequestState<AlbumEntity>>) {
    // Read during composition, since a composition local cannot be read inside the effect's
    // coroutine.
    val context = LocalContext.current
    LaunchedEffect(shareAlbumState.value) {
        val state = shareAlbumState.value
        if (state is RequestState.Error) {
            Toast.makeText(context, state.message, Toast.LENGTH_LONG).show()
        }
    }
}
