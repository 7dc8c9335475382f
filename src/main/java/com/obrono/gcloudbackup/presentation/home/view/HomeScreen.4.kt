package com.obrono.gcloudbackup.presentation.home.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.repository.AddItemsResult
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.ServerDeleteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.presentation.OperationProgress
import com.obrono.gcloudbackup.presentation.albums.model.AlbumsUiState
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.model.HomeUiState
import com.obrono.gcloudbackup.presentation.home.navigation.BottomNavItem
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeViewModel
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation
import com.obrono.gcloudbackup.ui.theme.GCloudTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

// Helper functions
private fun dismissAndLaunch(
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    model: HomeTabViewModel,
    state1: MutableState<*>,
    state2: MutableState<*>
) {
    setFlag75(state, false)
    scope.launch(block = homeScreen81Block(model, state1, state2))
}

private fun dismissAndCreateShareLink(
    list: List<*>,
    model: HomeTabViewModel,
    context: Context,
    state: MutableState<Boolean>
) {
    setFlag78(state, false)
    Timber.Forest.d("Share files link selected - creating share link for " + list.size + " files")
    val interstitialAdUtil = model.interstitialAdUtil
    // Throws ClassCastException unless the context is an Activity. The ad is shown first, and the
    // share link is only requested from its completion callback.
    interstitialAdUtil.showInterstitialAd(context as Activity) {
        // Loads the next ad here, so every share preloads an ad for the following one.
        model.interstitialAdUtil.loadInterstitialAd(context)
        model.createShareLinkAsync(list) { result ->
            if (result is CreateShareLinkResult.Loading) {
                Timber.Forest.d("Creating share link...")
            } else if (result is CreateShareLinkResult.Success) {
                Timber.Forest.d("\u2705 Share link created: " + result.shareUrl)
                // A failure to open the chooser is logged, but selection is still cleared below,
                // so the link exists without being handed to any app.
                try {
                    val intent = model.createShareLinkIntent(result.shareUrl)
                    context.startActivity(
                        Intent.createChooser(
                            intent,
                            context.getString(com.obrono.gcloudbackup.R.string.share_options_title)
                        )
                    )
                } catch (e: Exception) {
                    Timber.Forest.e(e, "Failed to start share activity")
                }
                model.disableMultiSelectMode()
            } else if (result is CreateShareLinkResult.Error) {
                val forest = Timber.Forest
                val e = result
                forest.e("\u274c Share link creation failed: " + e.message)
                // The failure reason is shown to the user as well as logged.
                Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
                model.disableMultiSelectMode()
            }
        }
    }
}

private fun dismissAndShareFiles(
    model: HomeTabViewModel,
    context: Context,
    state: MutableState<Boolean>,
    list: List<*>
) {
    setFlag78(state, false)
    Timber.Forest.d("\ud83d\ude80 Starting enhanced multi-file share from options sheet")
    val interstitialAdUtil = model.interstitialAdUtil
    // Same ad-first ordering and Activity requirement as the share-link path.
    interstitialAdUtil.showInterstitialAd(context as Activity) {
        model.interstitialAdUtil.loadInterstitialAd(context)
        model.shareMultipleFilesAsync(
            list,
            { shareIntent ->
                try {
                    context.startActivity(shareIntent)
                    Timber.Forest.d("\u2705 Share intent shown after download completion")
                } catch (e: Exception) {
                    Timber.Forest.e(e, "Failed to start share activity")
                }
            },
            onResult = { shareResult ->
                if (shareResult is ShareMultipleFilesUseCase.ShareResult.ReadyToShare) {
                    Timber.Forest.d(
                        "\u2705 " + shareResult.fileCount + " files ready for sharing"
                    )
                    try {
                        context.startActivity(shareResult.intent)
                    } catch (e: Exception) {
                        Timber.Forest.e(e, "Error during share: " + e.message)
                    }
                } else if (shareResult is ShareMultipleFilesUseCase.ShareResult.DownloadStarted) {
                    val forest = Timber.Forest
                    val started = shareResult
                    forest.d("\ud83d\udce5 Downloads started for " + started.totalFiles + " files")
                    // Only the count is known at this point; progress arrives later through the
                    // banner state.
                    model.showDownloadBanner(started.totalFiles, false)
                } else if (shareResult is ShareMultipleFilesUseCase.ShareResult.Failed) {
                    Timber.Forest.e("\u274c Share failed: " + shareResult.message)
                }
                model.disableMultiSelectMode()
            }
        )
    }
}

private fun dismissBatteryDialog(model: HomeViewModel, state: MutableState<Boolean>) {
    Timber.Forest.d("[BatteryOptDialog] onDismiss called")
    // The dialog is hidden before the view model is told, so the flag is cleared even if the
    // handler throws.
    setFlag148(state, false)
    // Dismissing the dialog without a button counts the same as "Not now".
    model.onBatteryOptimizationNotNowClicked()
}

private fun batteryDialogNotNow(model: HomeViewModel, state: MutableState<Boolean>) {
    Timber.Forest.d("[BatteryOptDialog] onNotNowClicked called")
    setFlag148(state, false)
    model.onBatteryOptimizationNotNowClicked()
}

private fun batteryDialogDontShowAgain(model: HomeViewModel, state: MutableState<Boolean>) {
    Timber.Forest.d("[BatteryOptDialog] onDontShowAgainClicked called")
    setFlag148(state, false)
    // Only this path records "Don't show again"; the other two exits leave the dialog eligible to
    // return.
    model.onBatteryOptimizationDontShowAgainClicked()
}

@Composable
private fun getCurrentBottomNavItem(destination: NavDestination?): BottomNavItem {
    if (destination != null) {
        val route = destination.route
        if (route != null) {
            // Substring tests run in this order and the first hit wins, so a route containing
            // several of these names maps to the earliest one.
            val item = if (route.contains("AlbumsTab")) {
                BottomNavItem.Albums
            } else if (route.contains("AITab")) {
                BottomNavItem.AI
            } else if (route.contains("Store")) {
                BottomNavItem.Store
            } else if (route.contains("HomeTab")) {
                BottomNavItem.Home
            } else {
                BottomNavItem.Home
            }
            return item
        }
    }
    return BottomNavItem.Home
}

@Preview(showBackground = true)
@Composable
fun HomeScreenPreview() {
    GCloudTheme {
    }
}

// Accessors for the state holders used by HomeScreen.
fun readFlag55(state: State<Boolean>): Boolean {
    return state.value
}

fun setIntState(state: MutableIntState, i: Int) {
    // Writes intValue rather than value, so the Int is stored without boxing.
    state.intValue = i
}

fun setDeleteOption(state: MutableState<DeleteOption>, option: DeleteOption) {
    state.value = option
}

fun setText81(state: MutableState<String>, s: String) {
    state.value = s
}

/**
 * Replaces the whole map rather than editing entries, so observers see a new value.
 */
private fun setSelection(state: MutableState<Map<Long, Boolean>>, map: Map<Long, Boolean>) {
    state.value = map
}

fun setText90(state: MutableState<String>, s: String) {
    state.value = s
}

fun setProgress(state: MutableState<OperationProgress>, progress: OperationProgress) {
    state.value = progress
}

private fun setText96(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setIcon(state: MutableState<ImageVector>, vector: ImageVector) {
    state.value = vector
}

private fun readFlag109(state: State<Boolean>): Boolean {
    return state.value
}

private fun readFlag110(state: State<Boolean>): Boolean {
    return state.value
}

private fun readFlag111(state: State<Boolean>): Boolean {
    return state.value
}

private fun readFlag112(state: State<Boolean>): Boolean {
    return state.value
}

/**
 * Stores the lambda itself as state; readers invoke whichever one was set last.
 */
fun setCallback(state: MutableState<() -> Unit>, function: () -> Unit) {
    state.value = function
}

private fun readFlag116(state: State<Boolean>): Boolean {
    return state.value
}

private fun readIds117(state: State<List<Long>>): List<Long> {
    return state.value
}

private fun readIds118(state: State<List<Long>>): List<Long> {
    return state.value
}

private fun readText121(state: State<String>): String {
    return state.value
}

fun readBanner122(state: State<DownloadBannerState>): DownloadBannerState {
    return state.value
}

fun readPendingDelete124(state: State<PendingDeleteOperation>): PendingDeleteOperation {
    return state.value
}

private fun readHomeUiState180(state: State<HomeUiState>): HomeUiState {
    return state.value
}

fun readInteger181(state: State<Int?>): Int? {
    return state.value
}

fun readBackStackEntry182(state: State<NavBackStackEntry>): NavBackStackEntry {
    return state.value
}

fun readLong187(state: State<Long?>): Long? {
    return state.value
}

private fun readAddItemsState188(state: State<RequestState<AddItemsResult>>): RequestState<AddItemsResult> {
    return state.value
}

fun readAlbumsUiState189(state: State<AlbumsUiState>): AlbumsUiState {
    return state.value
}

private fun readDeleteResult190(state: State<DeleteResult>): DeleteResult {
    return state.value
}

private fun readServerDeleteState191(state: State<RequestState<ServerDeleteResult>>): RequestState<ServerDeleteResult> {
    return state.value
}

private fun readBothDeletion192(state: State<DeleteFilesBothUseCase.BothDeletionResult>): DeleteFilesBothUseCase.BothDeletionResult {
    return state.value
}

private fun readFlag196(state: State<Boolean>): Boolean {
    return state.value
}

private fun readFlag198(state: State<Boolean>): Boolean {
    return state.value
}

private fun homeScreen81Block(model: HomeTabViewModel, state1: MutableState<*>, state2: MutableState<*>): suspend CoroutineScope.() -> Unit = {}
