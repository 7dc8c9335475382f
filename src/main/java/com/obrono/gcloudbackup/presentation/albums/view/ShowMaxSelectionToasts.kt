package com.obrono.gcloudbackup.presentation.albums.view

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.util.LocaleFormatterUtil

/**
 * Shows a toast message when the user reaches the maximum selection limit.
 *
 * Collects from the ViewModel's [maxSelectionReached] flow and displays a localized
 * toast with the formatted maximum count. Cancels any previously visible toast to
 * avoid stacking.
 *
 * @param viewModel The [AlbumDetailsViewModel] that emits max-selection events.
 * @param context Android context for showing the toast.
 * @param currentToast Mutable state holding the currently visible [Toast], if any.
 */
suspend fun showMaxSelectionToasts(
    viewModel: AlbumDetailsViewModel,
    context: Context,
    currentToast: MutableState<Toast?>
) {
    // Suspends for as long as the calling coroutine lives, handling every emission until it is
    // cancelled.
    viewModel.maxSelectionReached.collect {
        // Cancel the earlier toast so repeated hits replace it instead of queueing behind it.
        currentToast.value?.cancel()
        val formattedMax = LocaleFormatterUtil.formatNumber(AlbumDetailsViewModel.MAX_SELECTION_COUNT)
        val toast = Toast.makeText(
            context,
            context.getString(R.string.toast_max_selection_album, formattedMax),
            Toast.LENGTH_SHORT
        )
        toast.show()
        // Kept so the next emission can cancel this toast.
        currentToast.value = toast
    }
}
