/*
 * Fills the single-message restore sheet from the current selection and the restore UI state.
 * Restore first checks the READ_SMS permission. If it is granted, an interstitial ad is shown and
 * the selected file is restored once the ad goes away. If not, only the permission request is
 * launched. Cancel just opens the confirmation dialog, and that dialog's confirm button calls
 * cancelRestore.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat
import com.obrono.gcloudbackup.domain.usecase.messages.RestoreMessagesUseCase
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagesRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagesRestoreViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import timber.log.Timber

internal class MessagesRestoreSmsSheetContent(
    private val context: Context,
    private val smsPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val interstitialAdUtil: InterstitialAdUtil,
    private val viewModel: MessagesRestoreViewModel,
    private val selectedMessageFile: MutableState<RestoreItem?>,
    private val uiState: State<MessagesRestoreUiState>,
    private val showCancelConfirmationDialog: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Throws if nothing is selected, so this content may only be shown while
        // selectedMessageFile holds an item.
        val messageFile = selectedMessageFile.value!!
        // The progress flags are read from uiState during composition, so the sheet recomposes as
        // the restore moves through its stages. The click lambdas read selectedMessageFile only
        // when they run, so it is not one of their keys.
        SingleMessageRestoreActionsContent(
            messageFile = messageFile,
            isRestoring = uiState.value.isRestoring,
            isPreparing = uiState.value.isPreparing,
            isCancelling = uiState.value.isCancelling,
            restoreProgress = uiState.value.restoreProgress,
            onRestoreClick = remember(context, smsPermissionLauncher, interstitialAdUtil, viewModel) {
                {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                        // The cast throws unless context is an Activity. The dismiss callback
                        // reads selectedMessageFile again instead of using the messageFile
                        // captured above. So it restores whatever is selected when the ad closes,
                        // and does nothing if the selection has been cleared.
                        interstitialAdUtil.showInterstitialAd(
                            activity = context as Activity,
                            onAdShown = {
                                Timber.d("Interstitial ad shown for batch restore")
                            },
                            // Runs after the ad closes, and at once when none is shown.
                            onAdDismissed = {
                                interstitialAdUtil.loadInterstitialAd(context)
                                Timber.d("Starting restore for message file: ${selectedMessageFile.value?.id}")
                                selectedMessageFile.value?.let { messageFile ->
                                    viewModel.startSingleRestore(messageFile.id)
                                }
                            }
                        )
                    } else {
                        Timber.d("MessagesRestoreScreen: Permissions not granted, launching permission request")
                        // This branch only requests READ_SMS and does not start a restore.
                        smsPermissionLauncher.launch(arrayOf(Manifest.permission.READ_SMS))
                    }
                }
            },
            onCancelClick = remember {
                {
                    Timber.tag("RESTORE_CANCEL").d("===> Messages Screen: Cancel button clicked, showing confirmation dialog")
                    showCancelConfirmationDialog.value = true
                }
            }
        )
    }
}
