/*
 * Renders the actions area of the music-restore bottom sheet, showing batch actions when
 * multi-selection mode is on and per-item actions for the selected track otherwise. Each button
 * goes through the same two-step path: a WithAd method shows an interstitial through
 * InterstitialAdUtil, and its onAdDismissed callback calls the matching AfterAd method. That
 * method requests the next interstitial and then launches the restore, download or share helper in
 * the screen's coroutine scope. The sheet-visibility flag and the selected-item state belong to
 * the hosting screen and are passed through to those helpers. The context must be an Activity,
 * because every ad path casts it to one.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Holds the hosting screen's dependencies and Compose state so the sheet body can be written as a
 * single invokable object. The two MutableState fields are shared with the caller, and any writes
 * the helpers make to them are seen by the screen.
 */
internal class MusicRestoreBottomSheetContent(
    private val interstitialAdUtil: InterstitialAdUtil,
    private val context: Context,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val uiState: State<MusicRestoreUiState>,
    private val viewModel: MusicRestoreViewModel,
    private val showMusicActionsBottomSheet: MutableState<Boolean>,
    private val selectedMusic: MutableState<RestoreItem?>
) {
    /**
     * As an operator, invoke lets the caller write content(this) inside a ColumnScope block. It
     * reads the current UI state on each recomposition and renders exactly one of the two branches
     * below.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Puts the caller's ColumnScope in receiver position for every call inside this block.
        with(scope) {

            // The value returned here decides the branch. It supplies isMultiSelectionMode, and in
            // batch mode it also supplies the selected count and total size shown by the batch
            // content.
            val state = musicRestoreScreenState(uiState)

            // Multi-selection mode actions
            if (state.isMultiSelectionMode) {
                // Each callback is wrapped in remember, keyed on the class's own fields. Because
                // those fields are fixed for one instance, the lambda objects stay the same across
                // recompositions unless a new instance with different objects is used, so the
                // child is not handed fresh lambdas on every pass.
                MultiSelectionMusicActionsContent(
                    selectedCount = state.selectedCount,
                    totalSize = state.totalSize,
                    state = state,
                    onRestoreSelected = remember(interstitialAdUtil, context, coroutineScope, uiState, viewModel) {
                        {
                            // Tapping batch restore shows the ad first; runBatchRestore only runs
                            // once the ad's dismissal callback fires.
                            selectionActionWithAd(
                                interstitialAdUtil = interstitialAdUtil,
                                context = context,
                                coroutineScope = coroutineScope,
                                viewModel = viewModel,
                                uiState = uiState,
                                showMusicActionsBottomSheet = showMusicActionsBottomSheet
                            )
                        }
                    },
                    onDownloadSelected = remember(interstitialAdUtil, context, coroutineScope, uiState, viewModel) {
                        {
                            // Batch download follows the same ad-then-work order, ending in
                            // runBatchDownload.
                            selectionSecondActionWithAd(
                                interstitialAdUtil = interstitialAdUtil,
                                context = context,
                                coroutineScope = coroutineScope,
                                viewModel = viewModel,
                                uiState = uiState,
                                showMusicActionsBottomSheet = showMusicActionsBottomSheet
                            )
                        }
                    },
                    onClearSelection = remember(interstitialAdUtil, context, coroutineScope, uiState, viewModel) {
                        {
                            // This callback goes through the third ad path, which ends in
                            // runBatchShare.
                            selectionThirdActionWithAd(
                                interstitialAdUtil = interstitialAdUtil,
                                context = context,
                                coroutineScope = coroutineScope,
                                viewModel = viewModel,
                                uiState = uiState,
                                showMusicActionsBottomSheet = showMusicActionsBottomSheet
                            )
                        }
                    }
                )
            } 
            // Single selection mode actions
            else {
                // In single mode the item comes from selectedMusic. When it is null, nothing is
                // rendered, so the sheet body is empty until an item is selected.
                val selectedMusicItem = musicRestoreScreenSelectedMusic(selectedMusic)
                if (selectedMusicItem != null) {
                    // The per-item callbacks act on the RestoreItem argument that
                    // MusicActionsContent passes in, not on a fresh read of selectedMusic. Their
                    // remember keys leave out uiState because none of these paths read it.
                    MusicActionsContent(
                    music = selectedMusicItem,
                    state = state,
                    onRestoreMusic = remember(interstitialAdUtil, context, coroutineScope, viewModel) {
                        { music: com.obrono.gcloudbackup.presentation.restore.model.RestoreItem ->
                            musicActionWithAd1(
                                interstitialAdUtil = interstitialAdUtil,
                                context = context,
                                coroutineScope = coroutineScope,
                                viewModel = viewModel,
                                showMusicActionsBottomSheet = showMusicActionsBottomSheet,
                                selectedMusic = selectedMusic,
                                music = music
                            )
                        }
                    },
                    onDownloadMusic = remember(interstitialAdUtil, context, coroutineScope, viewModel) {
                        { music: com.obrono.gcloudbackup.presentation.restore.model.RestoreItem ->
                            musicActionWithAd2(
                                interstitialAdUtil = interstitialAdUtil,
                                context = context,
                                coroutineScope = coroutineScope,
                                viewModel = viewModel,
                                showMusicActionsBottomSheet = showMusicActionsBottomSheet,
                                selectedMusic = selectedMusic,
                                music = music
                            )
                        }
                    },
                    onShareMusic = remember(interstitialAdUtil, context, coroutineScope, viewModel) {
                        { music: com.obrono.gcloudbackup.presentation.restore.model.RestoreItem ->
                            musicShareWithAd(
                                interstitialAdUtil = interstitialAdUtil,
                                context = context,
                                coroutineScope = coroutineScope,
                                viewModel = viewModel,
                                showMusicActionsBottomSheet = showMusicActionsBottomSheet,
                                selectedMusic = selectedMusic,
                                music = music
                            )
                        }
                    }
                    )
                }
            }
        }
    }

        /**
         * The cast to Activity throws ClassCastException if the class was built with a
         * non-Activity context, such as the application context. onAdShown only logs; the restore
         * is started solely from onAdDismissed, so it waits for the user to close the ad.
         */
        private fun selectionActionWithAd(
            interstitialAdUtil: InterstitialAdUtil,
            context: Context,
            coroutineScope: CoroutineScope,
            viewModel: MusicRestoreViewModel,
            uiState: State<MusicRestoreUiState>,
            showMusicActionsBottomSheet: MutableState<Boolean>
        ) {
            // The lambdas capture the parameters, not the fields, so the dismissal callback uses
            // exactly the objects that were current when the button was tapped.
            interstitialAdUtil.showInterstitialAd(
                activity = context as Activity,
                onAdShown = { Timber.d("Interstitial ad shown for batch restore") },
                onAdDismissed = {
                    selectionActionAfterAd(
                        interstitialAdUtil = interstitialAdUtil,
                        context = context,
                        coroutineScope = coroutineScope,
                        viewModel = viewModel,
                        uiState = uiState,
                        showMusicActionsBottomSheet = showMusicActionsBottomSheet
                    )
                }
            )
        }

        /**
         * Runs after the ad closes. It requests the next interstitial before starting the work, so
         * a later action can show a fresh ad. The work runs in a coroutine launched on the
         * screen's scope and is cancelled if that scope is cancelled. The dismissal callback
         * itself returns immediately.
         */
        private fun selectionActionAfterAd(
            interstitialAdUtil: InterstitialAdUtil,
            context: Context,
            coroutineScope: CoroutineScope,
            viewModel: MusicRestoreViewModel,
            uiState: State<MusicRestoreUiState>,
            showMusicActionsBottomSheet: MutableState<Boolean>
        ) {
            interstitialAdUtil.loadInterstitialAd(context)
            coroutineScope.launch {
                // Passing the State object rather than its value lets runBatchRestore read the
                // selection as it is when the ad closes, not as it was at the tap.
                runBatchRestore(viewModel, uiState, showMusicActionsBottomSheet)
            }
        }

        /**
         * Batch download entry point. It has the same Activity-cast precondition and the same
         * order as the restore path: show the ad, then do the work on dismissal.
         */
        private fun selectionSecondActionWithAd(
            interstitialAdUtil: InterstitialAdUtil,
            context: Context,
            coroutineScope: CoroutineScope,
            viewModel: MusicRestoreViewModel,
            uiState: State<MusicRestoreUiState>,
            showMusicActionsBottomSheet: MutableState<Boolean>
        ) {
            interstitialAdUtil.showInterstitialAd(
                activity = context as Activity,
                onAdShown = { Timber.d("Interstitial ad shown for batch restore") },
                onAdDismissed = {
                    selectionSecondActionAfterAd(
                        interstitialAdUtil = interstitialAdUtil,
                        context = context,
                        coroutineScope = coroutineScope,
                        viewModel = viewModel,
                        uiState = uiState,
                        showMusicActionsBottomSheet = showMusicActionsBottomSheet
                    )
                }
            )
        }

        /**
         * Requests the next ad, then launches the batch download. The context is forwarded because
         * runBatchDownload takes it, unlike runBatchRestore.
         */
        private fun selectionSecondActionAfterAd(
            interstitialAdUtil: InterstitialAdUtil,
            context: Context,
            coroutineScope: CoroutineScope,
            viewModel: MusicRestoreViewModel,
            uiState: State<MusicRestoreUiState>,
            showMusicActionsBottomSheet: MutableState<Boolean>
        ) {
            interstitialAdUtil.loadInterstitialAd(context)
            coroutineScope.launch {
                runBatchDownload(viewModel, context, uiState, showMusicActionsBottomSheet)
            }
        }

        /**
         * Entry point for the third batch action. It has the same ad-first flow and the same
         * Activity requirement for the context.
         */
        private fun selectionThirdActionWithAd(
            interstitialAdUtil: InterstitialAdUtil,
            context: Context,
            coroutineScope: CoroutineScope,
            viewModel: MusicRestoreViewModel,
            uiState: State<MusicRestoreUiState>,
            showMusicActionsBottomSheet: MutableState<Boolean>
        ) {
            interstitialAdUtil.showInterstitialAd(
                activity = context as Activity,
                onAdShown = { Timber.d("Interstitial ad shown for batch restore") },
                onAdDismissed = {
                    selectionThirdActionAfterAd(
                        interstitialAdUtil = interstitialAdUtil,
                        context = context,
                        coroutineScope = coroutineScope,
                        viewModel = viewModel,
                        uiState = uiState,
                        showMusicActionsBottomSheet = showMusicActionsBottomSheet
                    )
                }
            )
        }

        /**
         * Requests the next ad and launches runBatchShare with the context, the live uiState and
         * the sheet flag.
         */
        private fun selectionThirdActionAfterAd(
            interstitialAdUtil: InterstitialAdUtil,
            context: Context,
            coroutineScope: CoroutineScope,
            viewModel: MusicRestoreViewModel,
            uiState: State<MusicRestoreUiState>,
            showMusicActionsBottomSheet: MutableState<Boolean>
        ) {
            interstitialAdUtil.loadInterstitialAd(context)
            coroutineScope.launch {
                runBatchShare(viewModel, context, uiState, showMusicActionsBottomSheet)
            }
        }

        /**
         * Single-item restore entry point. The music argument is captured in the dismissal lambda,
         * so the item restored is the one tapped even if the selection changes while the ad is on
         * screen.
         */
        private fun musicActionWithAd1(
            interstitialAdUtil: InterstitialAdUtil,
            context: Context,
            coroutineScope: CoroutineScope,
            viewModel: MusicRestoreViewModel,
            showMusicActionsBottomSheet: MutableState<Boolean>,
            selectedMusic: MutableState<RestoreItem?>,
            music: RestoreItem
        ) {
            interstitialAdUtil.showInterstitialAd(
                activity = context as Activity,
                onAdShown = { Timber.d("Interstitial ad shown for batch restore") },
                onAdDismissed = {
                    musicActionAfterAd1(
                        interstitialAdUtil = interstitialAdUtil,
                        context = context,
                        coroutineScope = coroutineScope,
                        viewModel = viewModel,
                        music = music,
                        showMusicActionsBottomSheet = showMusicActionsBottomSheet,
                        selectedMusic = selectedMusic
                    )
                }
            )
        }

        /**
         * Requests the next ad, then restores the captured item in a coroutine. selectedMusic and
         * the sheet flag are handed to restoreMusicItem, so that helper can update the screen's
         * selection and visibility once it runs.
         */
        private fun musicActionAfterAd1(
            interstitialAdUtil: InterstitialAdUtil,
            context: Context,
            coroutineScope: CoroutineScope,
            viewModel: MusicRestoreViewModel,
            music: RestoreItem,
            showMusicActionsBottomSheet: MutableState<Boolean>,
            selectedMusic: MutableState<RestoreItem?>
        ) {
            interstitialAdUtil.loadInterstitialAd(context)
            coroutineScope.launch {
                restoreMusicItem(viewModel, music, context, showMusicActionsBottomSheet, selectedMusic)
            }
        }

        /**
         * Single-item download entry point. It follows the same capture and ad-first order as the
         * restore path.
         */
        private fun musicActionWithAd2(
            interstitialAdUtil: InterstitialAdUtil,
            context: Context,
            coroutineScope: CoroutineScope,
            viewModel: MusicRestoreViewModel,
            showMusicActionsBottomSheet: MutableState<Boolean>,
            selectedMusic: MutableState<RestoreItem?>,
            music: RestoreItem
        ) {
            interstitialAdUtil.showInterstitialAd(
                activity = context as Activity,
                onAdShown = { Timber.d("Interstitial ad shown for batch restore") },
                onAdDismissed = {
                    musicActionAfterAd2(
                        interstitialAdUtil = interstitialAdUtil,
                        context = context,
                        coroutineScope = coroutineScope,
                        viewModel = viewModel,
                        music = music,
                        showMusicActionsBottomSheet = showMusicActionsBottomSheet,
                        selectedMusic = selectedMusic
                    )
                }
            )
        }

        /**
         * Requests the next ad, then launches downloadMusicItem for the captured item with the
         * same shared state.
         */
        private fun musicActionAfterAd2(
            interstitialAdUtil: InterstitialAdUtil,
            context: Context,
            coroutineScope: CoroutineScope,
            viewModel: MusicRestoreViewModel,
            music: RestoreItem,
            showMusicActionsBottomSheet: MutableState<Boolean>,
            selectedMusic: MutableState<RestoreItem?>
        ) {
            interstitialAdUtil.loadInterstitialAd(context)
            coroutineScope.launch {
                downloadMusicItem(viewModel, music, context, showMusicActionsBottomSheet, selectedMusic)
            }
        }

        /**
         * Single-item share entry point. The parameter order differs from the other entry points,
         * but the arguments are passed by name, so the order does not affect the call.
         */
        private fun musicShareWithAd(
            interstitialAdUtil: InterstitialAdUtil,
            context: Context,
            coroutineScope: CoroutineScope,
            viewModel: MusicRestoreViewModel,
            showMusicActionsBottomSheet: MutableState<Boolean>,
            selectedMusic: MutableState<RestoreItem?>,
            music: RestoreItem
        ) {
            interstitialAdUtil.showInterstitialAd(
                activity = context as Activity,
                onAdShown = { Timber.d("Interstitial ad shown for batch restore") },
                onAdDismissed = {
                    musicShareAfterAd(
                        interstitialAdUtil = interstitialAdUtil,
                        context = context,
                        music = music,
                        coroutineScope = coroutineScope,
                        viewModel = viewModel,
                        showMusicActionsBottomSheet = showMusicActionsBottomSheet,
                        selectedMusic = selectedMusic
                    )
                }
            )
        }

        /**
         * Requests the next ad and logs the item id before launching shareMusicItem. The log is
         * written synchronously, so it appears even if the launched coroutine is cancelled before
         * it runs.
         */
        private fun musicShareAfterAd(
            interstitialAdUtil: InterstitialAdUtil,
            context: Context,
            music: RestoreItem,
            coroutineScope: CoroutineScope,
            viewModel: MusicRestoreViewModel,
            showMusicActionsBottomSheet: MutableState<Boolean>,
            selectedMusic: MutableState<RestoreItem?>
        ) {
            interstitialAdUtil.loadInterstitialAd(context)
            Timber.d("Share button clicked for music: ${music.id}")
            coroutineScope.launch {
                shareMusicItem(music, viewModel, context, showMusicActionsBottomSheet, selectedMusic)
            }
        }
}
