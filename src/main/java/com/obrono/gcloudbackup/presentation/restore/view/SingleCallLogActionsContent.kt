/*
 * Connects the selected call log file and the restore UI state to
 * SingleCallLogRestoreActionsContent, passing restoring, cancelling and progress values plus two
 * callbacks. The restore callback checks three call-log and contacts permissions on each click. If
 * all three are granted it shows an interstitial ad and starts a single-file restore from the ad
 * helper's second callback; otherwise it requests the permissions. The cancel callback only raises
 * the shared flag that opens the confirmation dialog, whose confirm button does the actual cancel.
 * A file must already be selected whenever this content composes.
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

import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogsRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogsRestoreViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil

import timber.log.Timber

internal class SingleCallLogActionsContent(
    private val context: Context,
    private val callLogPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val interstitialAdUtil: InterstitialAdUtil,
    private val viewModel: CallLogsRestoreViewModel,
    private val selectedCallLogFile: MutableState<RestoreItem?>,
    private val uiState: State<CallLogsRestoreUiState>,
    private val showCancelConfirmationDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // checkNotNull throws IllegalStateException if no file is selected, so callers must
        // compose this only after a selection exists.
        val selectedItem = checkNotNull(selectedCallLogFile.value)
        val restoring = uiState.value.isRestoring
        val cancelling = uiState.value.isCancelling
        val restoreProgress = uiState.value.restoreProgress
        // The selection state is not a remember key, but restoreClicked reads it at click time, so
        // the latest selection is used without rebuilding the lambda.
        val onRestore = remember(context, callLogPermissionLauncher, interstitialAdUtil, viewModel) {
            { restoreClicked(
                    context = context,
                    callLogPermissionLauncher = callLogPermissionLauncher,
                    interstitialAdUtil = interstitialAdUtil,
                    viewModel = viewModel,
                    selectedCallLogFile = selectedCallLogFile
                ) }
        }
        // With no keys, this lambda is created once and kept for as long as this content stays in
        // composition.
        val onCancel = remember() {
            {
                Timber.tag("RESTORE_CANCEL")
                    .d("===> CallLogs Screen: Cancel button clicked, showing confirmation dialog")
                showCancelConfirmationDialog.value = true
            }
        }
        SingleCallLogRestoreActionsContent(
            selectedCallLogFile = selectedItem,
            restoring = restoring,
            cancelling = cancelling,
            restoreProgress = restoreProgress,
            onRestore = onRestore,
            onCancel = onCancel
        )
    }

    private fun restoreClicked(
        context: Context,
        callLogPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
        interstitialAdUtil: InterstitialAdUtil,
        viewModel: CallLogsRestoreViewModel,
        selectedCallLogFile: MutableState<RestoreItem?>,
    ) {
        // Permissions are checked again on every click rather than cached, so a permission revoked
        // in system settings still leads to a new request.
        val hasWritePermission = ContextCompat.checkSelfPermission(
            context, Manifest.permission.WRITE_CALL_LOG
        ) == PackageManager.PERMISSION_GRANTED

        val hasReadPermission = ContextCompat.checkSelfPermission(
            context, Manifest.permission.READ_CALL_LOG
        ) == PackageManager.PERMISSION_GRANTED

        val hasContactsPermission = ContextCompat.checkSelfPermission(
            context, Manifest.permission.READ_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED

        // If any one of the three permissions is missing, all three are requested together.
        if (hasWritePermission && hasReadPermission && hasContactsPermission) {
            // The context is cast to Activity, so this content must be built with an Activity
            // context or the cast throws ClassCastException. The restore is started from the
            // second callback, not directly.
            interstitialAdUtil.showInterstitialAd(
                context as Activity,
                {
                    Timber.d("Interstitial ad shown for batch restore")
                },
                {
                    startRestore(
                        interstitialAdUtil,
                        context,
                        viewModel,
                        selectedCallLogFile
                    )
                }
            )
        } else {
            Timber.d("CallLogsRestoreScreen: Permissions not granted, launching permission request")
            // Only the request is launched here. The grant result goes to the launcher's own
            // callback, so this click does not start a restore.
            callLogPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.WRITE_CALL_LOG,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.READ_CONTACTS
                )
            )
        }
    }

    private fun startRestore(
        interstitialAdUtil: InterstitialAdUtil,
        context: Context,
        viewModel: CallLogsRestoreViewModel,
        selectedCallLogFile: MutableState<RestoreItem?>
    ) {
        // A new interstitial load is requested before the restore starts.
        interstitialAdUtil.loadInterstitialAd(context)
        // The selection is read again here rather than captured at click time. If it was cleared
        // before this callback runs, checkNotNull throws.
        Timber.d("Restore button clicked for call log file: ${checkNotNull(selectedCallLogFile.value).id}")
        // Only the selected item's id is passed to the view model to identify the file to restore.
        viewModel.startSingleRestore(checkNotNull(selectedCallLogFile.value).id)
    }
}
