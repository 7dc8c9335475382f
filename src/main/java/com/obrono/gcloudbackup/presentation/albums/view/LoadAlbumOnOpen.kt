package com.obrono.gcloudbackup.presentation.albums.view

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.util.AnalyticsHelper
import timber.log.Timber

/**
 * Loads album data and logs a screen view.
 *
 * Without a [shareToken], loads the album by numeric ID.
 * With a [shareToken], loads the album using the share token.
 * Also pre-loads an interstitial ad.
 *
 * @param context Android context used for analytics and ad loading.
 * @param viewModel The [AlbumDetailsViewModel] that manages album state.
 * @param shareToken Optional share token for shared album access; null otherwise.
 * @param albumId The local album ID (used only when [shareToken] is null).
 */
@Composable
fun loadAlbumOnOpen(
    context: Context,
    viewModel: AlbumDetailsViewModel,
    shareToken: String?,
    albumId: Long
) {
    // Keyed on Unit, so this runs once per entry into composition. Later changes to shareToken or
    // albumId do not reload the album.
    LaunchedEffect(Unit) {
        AnalyticsHelper.logScreenView(context, "Screen Album Details")
        viewModel.interstitialAdUtil.loadInterstitialAd(context)

        // A non-null token wins, and albumId is then ignored, even if it is set.
        if (shareToken != null) {
            Timber.d("AlbumDetailsScreen: Loading shared album with token")
            viewModel.loadAlbumWithToken(shareToken)
        } else {
            Timber.d("AlbumDetailsScreen: Loading album $albumId")
            viewModel.loadAlbumItems(albumId)
        }
    }
}
