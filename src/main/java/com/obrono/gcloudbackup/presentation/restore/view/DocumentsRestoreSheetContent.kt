/*
 * Shows the body of the document actions bottom sheet and sends each button press through an
 * interstitial ad before the chosen restore, download or share runs. The composable shows batch
 * actions when the UI state is in multi-selection mode, single-document actions when a document is
 * selected, and nothing otherwise. Every action takes two steps: an onXClicked handler casts the
 * context to Activity and gives showInterstitialAd a logging callback plus a second callback that
 * calls the matching xAfterAd function. That function calls loadInterstitialAd and then launches
 * the real action in the given coroutineScope. Batch actions get the live uiStateDelegate, while
 * single actions get the document captured at the click plus both sheet-state holders.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Sheet content for document actions bottom sheet.
 *
 * @param interstitialAdUtil Interstitial ad util for showing ads
 * @param context Activity context
 * @param coroutineScope Coroutine scope for launching coroutines
 * @param uiStateDelegate UI state for multi-selection mode and counts
 * @param viewModel Documents restore view model for restore/download/share
 * @param showDocumentActionsBottomSheetDelegate State for sheet visibility
 * @param selectedDocumentDelegate State for currently selected document
 */
@Composable
internal fun ColumnScope.DocumentsRestoreSheetContent(
    interstitialAdUtil: InterstitialAdUtil,
    context: Context,
    coroutineScope: CoroutineScope,
    uiStateDelegate: State<DocumentsRestoreUiState>,
    viewModel: DocumentsRestoreViewModel,
    showDocumentActionsBottomSheetDelegate: MutableState<Boolean>,
    selectedDocumentDelegate: MutableState<RestoreItem?>,
) {
    // Multi-selection is checked first, so batch actions win even if selectedDocumentDelegate also
    // holds a document. When multi-selection is off and no document is selected, neither branch
    // runs and the sheet body is left empty.
    if (currentUiState(uiStateDelegate).isMultiSelectionMode) {
        // Multi-selection mode: show batch actions
        MultiSelectionDocumentActionsContent(
            selectedCount = currentUiState(uiStateDelegate).selectedCount,
            totalSize = currentUiState(uiStateDelegate).totalSize,
            currentUiState = currentUiState(uiStateDelegate),
            onRestoreClicked = {
                onBatchRestoreClicked(
                    interstitialAdUtil,
                    context,
                    coroutineScope,
                    viewModel,
                    uiStateDelegate,
                    showDocumentActionsBottomSheetDelegate,
                )
            },
            onDownloadClicked = {
                onBatchDownloadClicked(
                    interstitialAdUtil,
                    context,
                    coroutineScope,
                    viewModel,
                    uiStateDelegate,
                    showDocumentActionsBottomSheetDelegate,
                )
            },
            onShareClicked = {
                onBatchShareClicked(
                    interstitialAdUtil,
                    context,
                    coroutineScope,
                    viewModel,
                    uiStateDelegate,
                    showDocumentActionsBottomSheetDelegate,
                )
            },
        )
    } else if (selectedDocument(selectedDocumentDelegate) !=
        null
    ) {
        // Single document mode: show document actions
        DocumentActionsContent(
            selectedDocument(selectedDocumentDelegate)!!,
            currentUiState = currentUiState(uiStateDelegate),
            onRestoreClicked = { document ->
                onSingleRestoreClicked(
                    interstitialAdUtil,
                    context,
                    coroutineScope,
                    viewModel,
                    showDocumentActionsBottomSheetDelegate,
                    selectedDocumentDelegate,
                    document,
                )
            },
            onDownloadClicked = { document ->
                onSingleDownloadClicked(
                    interstitialAdUtil,
                    context,
                    coroutineScope,
                    viewModel,
                    showDocumentActionsBottomSheetDelegate,
                    selectedDocumentDelegate,
                    document,
                )
            },
            onShareClicked = { document ->
                onSingleShareClicked(
                    interstitialAdUtil,
                    context,
                    coroutineScope,
                    viewModel,
                    showDocumentActionsBottomSheetDelegate,
                    selectedDocumentDelegate,
                    document,
                )
            },
        )
    }
}

/**
 * Handles the batch Restore button. The click itself restores nothing; batchRestoreAction is
 * reached only through the second callback given to showInterstitialAd and then
 * restoreBatchAfterAd.
 */
private fun onBatchRestoreClicked(
    interstitialAdUtil: InterstitialAdUtil,
    context: Context,
    coroutineScope: CoroutineScope,
    viewModel: DocumentsRestoreViewModel,
    uiStateDelegate: State<DocumentsRestoreUiState>,
    showDocumentActionsBottomSheetDelegate: MutableState<Boolean>,
) {
    // The cast needs the context to be an Activity; with any other Context the cast fails here,
    // before any ad or restore starts. Only the second callback leads on to the restore, while the
    // first only logs. So the restore happens only if showInterstitialAd calls that second
    // callback.
    interstitialAdUtil.showInterstitialAd(
        context as Activity,
        { Timber.d("Interstitial ad shown for batch restore") },
        {
            // The same context, coroutineScope and state holders captured by this lambda are
            // passed on unchanged. The second step therefore works on the sheet and scope that
            // were current at click time.
            restoreBatchAfterAd(
                interstitialAdUtil,
                context,
                coroutineScope,
                viewModel,
                uiStateDelegate,
                showDocumentActionsBottomSheetDelegate,
            )
        },
    )
}

/**
 * Second step of the batch restore. It asks for an interstitial load and then hands the restore to
 * a coroutine, so the ad callback returns without waiting for the restore.
 */
private fun restoreBatchAfterAd(
    interstitialAdUtil: InterstitialAdUtil,
    context: Context,
    coroutineScope: CoroutineScope,
    viewModel: DocumentsRestoreViewModel,
    uiStateDelegate: State<DocumentsRestoreUiState>,
    showDocumentActionsBottomSheetDelegate: MutableState<Boolean>,
) {
    // This is called before launch, so the load request is made even if the scope is already
    // cancelled or batchRestoreAction later fails.
    interstitialAdUtil.loadInterstitialAd(context)
    // The restore lives in the caller's scope, and cancelling that scope stops a restore that has
    // not finished.
    coroutineScope.launch {
        // It receives the State holder rather than a copied value. It can therefore act on the
        // selection as it stands when the coroutine runs, not as it stood when the button was
        // pressed.
        batchRestoreAction(
            viewModel,
            context,
            uiStateDelegate,
            showDocumentActionsBottomSheetDelegate,
        )
    }
}

/**
 * Same ad-then-act flow as the batch restore, ending in batchDownloadSelectedDocuments. The Activity cast
 * applies here too.
 */
private fun onBatchDownloadClicked(
    interstitialAdUtil: InterstitialAdUtil,
    context: Context,
    coroutineScope: CoroutineScope,
    viewModel: DocumentsRestoreViewModel,
    uiStateDelegate: State<DocumentsRestoreUiState>,
    showDocumentActionsBottomSheetDelegate: MutableState<Boolean>,
) {
    // A failed Activity cast here stops the batch download before showInterstitialAd is reached.
    interstitialAdUtil.showInterstitialAd(
        context as Activity,
        { Timber.d("Interstitial ad shown for batch download") },
        {
            downloadBatchAfterAd(
                interstitialAdUtil,
                context,
                coroutineScope,
                viewModel,
                uiStateDelegate,
                showDocumentActionsBottomSheetDelegate,
            )
        },
    )
}

private fun downloadBatchAfterAd(
    interstitialAdUtil: InterstitialAdUtil,
    context: Context,
    coroutineScope: CoroutineScope,
    viewModel: DocumentsRestoreViewModel,
    uiStateDelegate: State<DocumentsRestoreUiState>,
    showDocumentActionsBottomSheetDelegate: MutableState<Boolean>,
) {
    // This load is requested before the download coroutine is started, in the same order as the
    // batch restore.
    interstitialAdUtil.loadInterstitialAd(context)
    coroutineScope.launch {
        // Like the restore, it gets the live UI state and the sheet visibility holder. A selection
        // changed while the ad was showing can therefore affect what is downloaded.
        batchDownloadSelectedDocuments(
            viewModel,
            context,
            uiStateDelegate,
            showDocumentActionsBottomSheetDelegate,
        )
    }
}

/**
 * Same ad-then-act flow as the batch restore, ending in batchShareSelectedDocuments.
 */
private fun onBatchShareClicked(
    interstitialAdUtil: InterstitialAdUtil,
    context: Context,
    coroutineScope: CoroutineScope,
    viewModel: DocumentsRestoreViewModel,
    uiStateDelegate: State<DocumentsRestoreUiState>,
    showDocumentActionsBottomSheetDelegate: MutableState<Boolean>,
) {
    interstitialAdUtil.showInterstitialAd(
        context as Activity,
        { Timber.d("Interstitial ad shown for batch share") },
        {
            // Only this callback leads to sharing; the first callback passed above only writes a
            // log line.
            shareBatchAfterAd(
                interstitialAdUtil,
                context,
                coroutineScope,
                viewModel,
                uiStateDelegate,
                showDocumentActionsBottomSheetDelegate,
            )
        },
    )
}

private fun shareBatchAfterAd(
    interstitialAdUtil: InterstitialAdUtil,
    context: Context,
    coroutineScope: CoroutineScope,
    viewModel: DocumentsRestoreViewModel,
    uiStateDelegate: State<DocumentsRestoreUiState>,
    showDocumentActionsBottomSheetDelegate: MutableState<Boolean>,
) {
    // The load comes before launch here as well, so it is requested whether or not the share
    // succeeds.
    interstitialAdUtil.loadInterstitialAd(context)
    coroutineScope.launch {
        // The share runs in the passed coroutineScope and ends with the scope if it is cancelled
        // first.
        batchShareSelectedDocuments(
            viewModel,
            context,
            uiStateDelegate,
            showDocumentActionsBottomSheetDelegate,
        )
    }
}

/**
 * Handles Restore for one document. The document comes from DocumentActionsContent's callback and
 * is passed through both steps. Changing selectedDocumentDelegate while the ad is showing does not
 * change which document is restored.
 */
private fun onSingleRestoreClicked(
    interstitialAdUtil: InterstitialAdUtil,
    context: Context,
    coroutineScope: CoroutineScope,
    viewModel: DocumentsRestoreViewModel,
    showDocumentActionsBottomSheetDelegate: MutableState<Boolean>,
    selectedDocumentDelegate: MutableState<RestoreItem?>,
    document: RestoreItem,
) {
    // The same Activity requirement as the batch handlers applies here. The restore is wired only
    // to the second callback.
    interstitialAdUtil.showInterstitialAd(
        context as Activity,
        { Timber.d("Interstitial ad shown for single document restore") },
        {
            restoreSingleAfterAd(
                interstitialAdUtil,
                context,
                coroutineScope,
                viewModel,
                document,
                showDocumentActionsBottomSheetDelegate,
                selectedDocumentDelegate,
            )
        },
    )
}

/**
 * Second step of the single restore. It keeps the load-then-launch order of the batch runners but
 * passes the fixed document and both the visibility and selected-document holders, so
 * restoreSingleDocument can update either one.
 */
private fun restoreSingleAfterAd(
    interstitialAdUtil: InterstitialAdUtil,
    context: Context,
    coroutineScope: CoroutineScope,
    viewModel: DocumentsRestoreViewModel,
    document: RestoreItem,
    showDocumentActionsBottomSheetDelegate: MutableState<Boolean>,
    selectedDocumentDelegate: MutableState<RestoreItem?>,
) {
    // The load request comes first, so it is made even when the launched restore fails.
    interstitialAdUtil.loadInterstitialAd(context)
    coroutineScope.launch {
        // The document argument is the one captured at click time, not a fresh read of
        // selectedDocumentDelegate.
        restoreSingleDocument(
            viewModel,
            document,
            context,
            showDocumentActionsBottomSheetDelegate,
            selectedDocumentDelegate,
        )
    }
}

/**
 * Same flow as the single restore, ending in DocumentDownloadAction.download. The captured document is again the
 * target.
 */
private fun onSingleDownloadClicked(
    interstitialAdUtil: InterstitialAdUtil,
    context: Context,
    coroutineScope: CoroutineScope,
    viewModel: DocumentsRestoreViewModel,
    showDocumentActionsBottomSheetDelegate: MutableState<Boolean>,
    selectedDocumentDelegate: MutableState<RestoreItem?>,
    document: RestoreItem,
) {
    // The download, like the restore, goes only through the second callback, after the cast to
    // Activity succeeds.
    interstitialAdUtil.showInterstitialAd(
        context as Activity,
        { Timber.d("Interstitial ad shown for single document download") },
        {
            downloadSingleAfterAd(
                interstitialAdUtil,
                context,
                coroutineScope,
                viewModel,
                document,
                showDocumentActionsBottomSheetDelegate,
                selectedDocumentDelegate,
            )
        },
    )
}

private fun downloadSingleAfterAd(
    interstitialAdUtil: InterstitialAdUtil,
    context: Context,
    coroutineScope: CoroutineScope,
    viewModel: DocumentsRestoreViewModel,
    document: RestoreItem,
    showDocumentActionsBottomSheetDelegate: MutableState<Boolean>,
    selectedDocumentDelegate: MutableState<RestoreItem?>,
) {
    // The same load-before-launch order as every other runner in this sheet.
    interstitialAdUtil.loadInterstitialAd(context)
    coroutineScope.launch {
        // It gets the captured document plus both sheet holders, matching what
        // restoreSingleDocument receives.
        DocumentDownloadAction.download(
            viewModel,
            document,
            context,
            showDocumentActionsBottomSheetDelegate,
            selectedDocumentDelegate,
        )
    }
}

/**
 * Handles Share for one document. It is the only handler that also logs the click before the ad
 * step.
 */
private fun onSingleShareClicked(
    interstitialAdUtil: InterstitialAdUtil,
    context: Context,
    coroutineScope: CoroutineScope,
    viewModel: DocumentsRestoreViewModel,
    showDocumentActionsBottomSheetDelegate: MutableState<Boolean>,
    selectedDocumentDelegate: MutableState<RestoreItem?>,
    document: RestoreItem,
) {
    // This is logged before showInterstitialAd, so the document id shows up in the log even if the
    // share callback never runs.
    Timber.d("Share button clicked for document: ${document.id}")
    interstitialAdUtil.showInterstitialAd(
        context as Activity,
        { Timber.d("Interstitial ad shown for single document share") },
        {
            // The argument order puts document before viewModel here, unlike the restore and
            // download runners. This matches the shareSingleAfterAd signature.
            shareSingleAfterAd(
                interstitialAdUtil,
                context,
                coroutineScope,
                document,
                viewModel,
                showDocumentActionsBottomSheetDelegate,
                selectedDocumentDelegate,
            )
        },
    )
}

private fun shareSingleAfterAd(
    interstitialAdUtil: InterstitialAdUtil,
    context: Context,
    coroutineScope: CoroutineScope,
    document: RestoreItem,
    viewModel: DocumentsRestoreViewModel,
    showDocumentActionsBottomSheetDelegate: MutableState<Boolean>,
    selectedDocumentDelegate: MutableState<RestoreItem?>,
) {
    // The load is requested before the share coroutine starts, as in the other runners.
    interstitialAdUtil.loadInterstitialAd(context)
    coroutineScope.launch {
        // DocumentShareAction.share also takes the document first. The other single runners take viewModel
        // first.
        DocumentShareAction.share(
            document,
            viewModel,
            context,
            showDocumentActionsBottomSheetDelegate,
            selectedDocumentDelegate,
        )
    }
}
